/*
 * Colors text like a normal foreground span and also carries a user id; when onClick is called, it
 * opens UserInfoActivity from the stored context with that id as the "user_id" extra.
 */
package com.dalmelia.zmgm.ui.spanable;

import android.content.Context;
import android.content.Intent;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import com.dalmelia.zmgm.ui.activity.UserInfoActivity;

public class ClickAbleForegroundColorSpan extends ForegroundColorSpan{

	private Context context;
	private String id;

	public ClickAbleForegroundColorSpan(int color,String id,Context context) {
		super(color);
		this.id = id;
		this.context = context;
	}
	public void onClick(View widget) { 
        Log.e("onCLick", "onCLick");
        Intent intent = new Intent(context,UserInfoActivity.class);
        intent.putExtra("user_id", id);
        context.startActivity(intent);
	} 
	
	}

/*
 * A TextView that opens UserInfoActivity when tapped, passing the id given to setIntentId as the
 * "user_id" extra.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalmelia.zmgm.ui.activity.UserInfoActivity;

public class NameTextView extends TextView implements View.OnClickListener {
	
	private Intent intent;
	private String userId;
	
	public NameTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NameTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NameTextView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Every constructor runs this before any id is known, so the extra starts as null until
	 * setIntentId is called.
	 */
	private void init() {
		intent = new Intent(getContext(),UserInfoActivity.class);
		intent.putExtra("user_id", userId);
	    this.setOnClickListener(this);
	}
	
	/**
	 * Writes the id into whichever Intent is current, including one supplied through setIntent.
	 */
	public void setIntentId(String userId) {
		this.userId = userId;
		if (intent != null) {
			intent.putExtra("user_id", userId);
		}
	}

	/**
	 * Starts the stored Intent as it is, so setIntent changes what screen a tap opens.
	 */
	@Override
	public void onClick(View v) {
		getContext().startActivity(intent);
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

}

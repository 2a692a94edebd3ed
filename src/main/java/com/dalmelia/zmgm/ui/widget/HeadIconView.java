/*
 * An image view that opens UserInfoActivity for the id set through setIntentId whenever it is
 * clicked.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalmelia.zmgm.ui.activity.UserInfoActivity;

public class HeadIconView extends ImageView implements View.OnClickListener {
	private String userId;
	private Intent intent;

	public HeadIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HeadIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeadIconView(Context context) {
		super(context);
		init();
	}

	private void init(){
		setOnClickListener(this);
	}

	/**
	 * The id is read at click time, so it can change between clicks.
	 */
	public void setIntentId(String id){
		userId = id;
	}

	@Override
	public void onClick(View v) {
	 	// A new intent is built on every click and replaces any intent set through setIntent;
	 	// without setIntentId, the "user_id" extra is null.
	 	intent = new Intent(getContext(),UserInfoActivity.class);
		intent.putExtra("user_id",userId);
		getContext().startActivity(intent);
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}

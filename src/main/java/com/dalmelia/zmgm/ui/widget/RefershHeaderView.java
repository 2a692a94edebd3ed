/*
 * A fixed-height list header that shows one centred arrow image and animates it. flip turns the
 * arrow half a turn, rotate swaps in a spinner image with an endless spin, and reset restores the
 * arrow with no animation. Each call replaces the shared animation field, so the most recent call
 * decides what the image does.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class RefershHeaderView extends RelativeLayout{

	ImageView img;
	private RotateAnimation animation;

	public RefershHeaderView(Context context) {
		super(context);
		initView();
	}

	public RefershHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RefershHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// AbsListView.LayoutParams are used because the view is sized as a row of a list. The
		// width fills the row and the height comes from a dimension resource.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(
						ResourcesUtils.dimen("viewpager_indicator_heigh")));
		setLayoutParams(params);

		img = new ImageView(getContext());
		img.setImageResource(ResourcesUtils.drawable("default_ptr_flip"));

		RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		img.setLayoutParams(iparams);
		addView(img);
		img.invalidate();
	}

	public void flip() {
		img.setImageResource(ResourcesUtils.drawable("default_ptr_flip"));
		animation = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		// Fill-after holds the arrow at 180 degrees once the half-second turn ends, so it does not
		// snap back.
		animation.setFillAfter(true);
		img.setAnimation(animation);
		img.startAnimation(animation);
	}

	public void rotate() {
		img.setImageResource(ResourcesUtils.drawable("default_ptr_rotate"));
		animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		animation.setFillAfter(true);
		// Unlike flip, this only attaches the animation with setAnimation and does not call
		// startAnimation.
		img.setAnimation(animation);
	}

	public void reset() {
		img.setImageResource(ResourcesUtils.drawable("default_ptr_flip"));
		img.setAnimation(null);
	}
}

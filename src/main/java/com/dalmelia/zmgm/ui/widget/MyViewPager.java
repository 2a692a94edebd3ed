package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dalmelia.viewlib.photoview.HackyViewPager;

/**
 * The app's ViewPager under another name; it is HackyViewPager.
 */
public class MyViewPager extends HackyViewPager {

	/**
	 * It adds nothing: both constructors only pass their arguments to HackyViewPager.
	 */
	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

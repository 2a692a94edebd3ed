package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of equal-width title tabs for a ViewPager, one per page, with the adapter's page titles; a
 * tap shows that page. It sets no page change listener on the pager (the pager has only one, and
 * the underline indicator under the tabs takes it), so the selection is shown by that indicator.
 */
public class PagerTab extends LinearLayout {

	/**
	 * Set in setViewPager and read by the tab click listeners.
	 */
	private ViewPager viewPager;
	/**
	 * Text size in pixels.
	 */
	private int tabTextSize = 0;
	private Typeface tabTypeface = null;

	public PagerTab(Context context) {
		super(context);
		init();
	}

	public PagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
	}

	/**
	 * Builds the tabs from the pager's adapter, so the adapter must be set first.
	 */
	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;
		// Old tabs are dropped, so a second call rebuilds the row rather than adding to it.
		removeAllViews();
		// The adapter must not be null. Pages added to it later get no tab until setViewPager runs
		// again.
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			addTab(i, adapter.getPageTitle(i));
		}
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		// 0 keeps the TextView's default size. A size set before setViewPager applies to the tabs
		// it builds.
		if (tabTextSize > 0) {
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
		}
		if (tabTypeface != null) {
			tab.setTypeface(tabTypeface);
		}
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(position);
			}
		});
		// Width 0 with weight 1 gives every tab an equal share of the row.
		addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * @param textSize 像素大小
	 */
	public void setTabTextSize(int textSize) {
		this.tabTextSize = textSize;
		// Every child is cast to TextView, so nothing but tabs may be added to this layout.
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	public void setTabTypeface(Typeface typeface) {
		this.tabTypeface = typeface;
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTypeface(typeface);
		}
	}
}

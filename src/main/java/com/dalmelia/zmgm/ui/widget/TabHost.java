package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的Tab栏: a row of tab views of equal width. A tap or setCurrentItem asks the
 * listener first; if onTabChange returns true the change is refused and the selected tab stays as
 * it was. The selected tab view is marked with setSelected, so selectors in the tab layout show
 * it.
 */
public class TabHost extends LinearLayout implements View.OnClickListener {

	private List<View> tabs = new ArrayList<View>();

	private OnTabChangeListener listener;

	public TabHost(Context context) {
		super(context);
		init();
	}

	public TabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabHost(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
	}

	/**
	 * Adds the tab view at index; indexes are the positions reported to the listener, so tabs are
	 * added in order 0, 1, 2...
	 */
	public void addTab(int index, View tab) {
		// Width 0 with weight 1 gives every tab an equal share of the row.
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		tab.setOnClickListener(this);
		// tabs and the child views must keep the same order, since index is the position in both.
		tabs.add(index, tab);
		addView(tab, index, params);
	}

	/**
	 * Also called for the tab already selected, so the listener hears repeated taps too.
	 */
	public void setCurrentItem(int index) {
		if (listener != null && listener.onTabChange(index)) {
			return;
		}
		for (int i = 0; i < tabs.size(); i++) {
			// An index that matches no tab, such as -1, deselects every tab.
			tabs.get(i).setSelected(i == index);
		}
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only views added by addTab carry this listener, so indexOf finds them.
		setCurrentItem(tabs.indexOf(v));
	}

	public interface OnTabChangeListener {
		/**
		 * @param position 要切换到的Tab
		 * @return true 拦截这次切换, 当前Tab不变
		 */
		public boolean onTabChange(int position);
	}
}

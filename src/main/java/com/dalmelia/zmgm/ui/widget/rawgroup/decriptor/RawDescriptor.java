package com.dalmelia.zmgm.ui.widget.rawgroup.decriptor;

import android.content.Context;
import android.view.View;

/**
 * Describes one row of a RawGroupView: the layout it is inflated from, the id and tag the row
 * view gets, whether it is shown and whether a divider follows it. Subclasses fill the inflated
 * view in getView and may expose what the row holds through getData.
 */
public class RawDescriptor {
	/**
	 * Indent level; RawGroupView insets the divider after the row by level times its margin.
	 */
	public int level = 0;

	public boolean needDivider = true;

	private int id = 0;

	private int layoutId = 0;

	/**
	 * Only subclasses set it. RawGroupView gives it to the row view.
	 */
	protected Object tag = null;

	/**
	 * View.VISIBLE, INVISIBLE or GONE. There is no setter, so only subclasses change it.
	 */
	protected int visiable = View.VISIBLE;

	public int getId() {
		return id;
	}

	/**
	 * Set on the row view by RawGroupView, so click handlers tell rows apart; 0 keeps the view's
	 * own id.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public Object getTag() {
		return tag;
	}

	public int getVisiable() {
		return visiable;
	}

	/**
	 * 根据layoutId生成一行的View, 子类在这个View里填数据
	 */
	public View getView(Context context) {
		// layoutId must be set first, because 0 is no layout. With no parent, the root's layout
		// params are not applied.
		return View.inflate(context, layoutId, null);
	}

	/**
	 * The value the row holds; a plain row holds none.
	 */
	public String getData() {
		return null;
	}
}

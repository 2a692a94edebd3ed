package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView that does not scroll: it is as tall as its rows, so it can sit in a list row or a
 * scrolling page. setNumRow caps how many rows are shown; 0 shows them all.
 */
public class MyGridView extends GridViewCantSlide {

	private int numRow = 0;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param numRow 最多显示的行数
	 */
	public void setNumRow(int numRow) {
		this.numRow = numRow;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不限, 把所有行都量出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec. AT_MOST with it lets the
		// grid measure every row.
		super.onMeasure(widthMeasureSpec, expandSpec);

		int columns = getNumColumns();
		// A numRow of 0 or less, an unknown column count or no adapter keep the full height.
		if (numRow <= 0 || columns <= 0 || getAdapter() == null) {
			return;
		}
		// Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
		int rows = (getAdapter().getCount() + columns - 1) / columns;
		if (rows <= numRow) {
			return;
		}
		// Rows are of equal height: cut the measured height down to numRow rows.
		int padding = getListPaddingTop() + getListPaddingBottom();
		int spacing = getVerticalSpacing();
		int rowHeight = (getMeasuredHeight() - padding - spacing * (rows - 1)) / rows;
		setMeasuredDimension(getMeasuredWidth(), padding + rowHeight * numRow + spacing * (numRow - 1));
	}
}

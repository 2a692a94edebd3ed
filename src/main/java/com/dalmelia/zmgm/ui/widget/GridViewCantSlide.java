/*
 * Adds no behavior to GridView: each constructor only passes its arguments to the matching
 * GridView constructor.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewCantSlide extends GridView{
	
	public GridViewCantSlide(Context context) {
		super(context);
	}

	public GridViewCantSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewCantSlide(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

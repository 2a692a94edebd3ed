package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyboard-aware root layout under another name; it is LayoutWithInputMethod.
 */
public class KeyboardLayout extends LayoutWithInputMethod {

	/**
	 * It adds nothing: every constructor only passes its arguments to LayoutWithInputMethod.
	 */
	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

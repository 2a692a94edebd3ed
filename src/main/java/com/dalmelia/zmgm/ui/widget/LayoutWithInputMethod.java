package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of a screen with a text input that reports its size changes. With the window in
 * adjustResize mode the soft keyboard shrinks this layout when it shows and gives the height back
 * when it hides, so a smaller new height means the keyboard is up.
 */
public class LayoutWithInputMethod extends LinearLayout {

	/**
	 * Only one listener is kept. A later setOnResizeListener replaces it, and null stops the
	 * reports.
	 */
	private OnResizeListener mListener;

	public LayoutWithInputMethod(Context context) {
		super(context);
	}

	public LayoutWithInputMethod(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayoutWithInputMethod(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout also arrives here, with oldw and oldh 0.
		if (mListener != null) {
			// Every size change is reported, rotation included, so the listener must compare h
			// with oldh itself.
			mListener.OnResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		/**
		 * 布局大小改变时调用, 软键盘弹出时h小于oldh
		 */
		void OnResize(int w, int h, int oldw, int oldh);
	}
}

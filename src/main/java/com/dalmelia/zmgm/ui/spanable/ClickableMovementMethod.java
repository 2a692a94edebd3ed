package com.dalmelia.zmgm.ui.spanable;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that also clicks the app's own spans: ClickAbleImageSpan (the "@" mention
 * images) and ClickAbleForegroundColorSpan (the user name), which are not ClickableSpans. A touch
 * that hits none of them goes on to LinkMovementMethod, so ordinary ClickableSpans still work.
 */
public class ClickableMovementMethod extends LinkMovementMethod {

	private static ClickableMovementMethod sInstance;

	public static ClickableMovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new ClickableMovementMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		// DOWN is consumed too, so the widget keeps the gesture and receives the UP; the click
		// itself fires only on UP. Other actions go straight to LinkMovementMethod.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			// 触摸点换算成文字的位置
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Example: a touch at x 50 with total left padding 10 and scroll 0 gives layout x 40.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();
			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// Image spans are checked first, so where both kinds overlap the mention image wins.
			// Only the first span at the offset is clicked.
			ClickAbleImageSpan[] images = buffer.getSpans(off, off, ClickAbleImageSpan.class);
			if (images.length > 0) {
				if (action == MotionEvent.ACTION_UP) {
					images[0].onClick(widget);
				}
				return true;
			}
			ClickAbleForegroundColorSpan[] names = buffer.getSpans(off, off, ClickAbleForegroundColorSpan.class);
			if (names.length > 0) {
				if (action == MotionEvent.ACTION_UP) {
					names[0].onClick(widget);
				}
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}

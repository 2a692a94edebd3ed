package com.dalmelia.zmgm.ui.spanable;

/**
 * The same movement method as ClickableMovementMethod, under the name UserNameWithContentTextView
 * uses; it clicks the name's ClickAbleForegroundColorSpan and the mention image spans.
 */
public class ClickAbleForegroundMethod extends ClickableMovementMethod {

	/**
	 * Separate from the parent's sInstance, so the two getInstance methods return different
	 * objects.
	 */
	private static ClickAbleForegroundMethod sInstance;

	public static ClickAbleForegroundMethod getInstance() {
		if (sInstance == null) {
			sInstance = new ClickAbleForegroundMethod();
		}
		return sInstance;
	}
}

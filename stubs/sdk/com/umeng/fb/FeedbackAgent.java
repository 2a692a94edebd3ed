/* Stand-in for the Umeng feedback SDK (not served by any registry): accepts the calls and does nothing. */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	/**
	 * Opens nothing, unlike Umeng's feedback screen.
	 */
	public void startFeedbackActivity() {
	}
}

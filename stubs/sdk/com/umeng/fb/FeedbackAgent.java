/* Stand-in for the Umeng feedback SDK (not served by any registry): accepts the calls and does nothing. */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
	}
}

/* Stand-in for the Umeng push SDK (not served by any registry): an IntentService that hands each intent it is started with to onMessage. */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	/** A push message; its text is in the extra "body". */
	protected void onMessage(Context context, Intent intent) {
	}
}

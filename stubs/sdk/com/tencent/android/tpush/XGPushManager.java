/* Stand-in for the Tencent XG push SDK (not served by any registry): accepts the calls and does nothing (the app has no XG receiver to answer). */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

	public static void registerPush(Context context, String account) {
	}

	public static void unregisterPush(Context context) {
	}
}

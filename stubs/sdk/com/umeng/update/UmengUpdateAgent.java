/* Stand-in for the Umeng update SDK (not served by any registry): an update check always finds no newer version. Nothing talks to the network. */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean popup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Answers the listener on the caller's thread: 1, no update. */
	public static void forceUpdate(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(1, null);
		}
	}

	/**
	 * Shows nothing, unlike Umeng's update dialog.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}

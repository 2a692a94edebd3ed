/*
 * Writes info and debug messages under one tag.
 */
package com.dalmelia.zmgm.utils;

import android.util.Log;

/**
 * 日志工具，统一使用一个 TAG
 */
public class LogUtils {
	private static final String TAG = "zmgm";

	public static void i(String msg) {
		// A null message logs as the text null.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}

/*
 * Reads device facts from Build and the display metrics, and app facts from the package manager
 * for the calling package.
 */
package com.dalmelia.zmgm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 设备和应用信息
 */
public class SysInfoUtils {

	/**
	 * 读取 application 的 meta-data，没有时返回 null
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object value = info.metaData.get(key);
				// Numeric or boolean meta-data comes back in text form, so an integer 5 is
				// returned as "5".
				return value == null ? null : String.valueOf(value);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/** 机型 */
	public static String getPhoneType(Context context) {
		return Build.MODEL;
	}

	/** 屏幕尺寸，如 1080x1920 */
	public static String getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Gives pixels for the current orientation, so a landscape screen reports the larger
		// number first.
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns an empty string, not null, when the package can't be found.
			return "";
		}
	}
}

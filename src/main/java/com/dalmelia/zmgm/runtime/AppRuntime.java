/*
 * Holds process-wide runtime state in static fields: the ClientInfo describing this install and
 * the login token. init reads the app's manifest meta-data and builds clientInfo from it together
 * with device values. isLogin depends only on whether token is non-empty.
 */
package com.dalmelia.zmgm.runtime;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalmelia.zmgm.utils.SysInfoUtils;

public class AppRuntime {
	public static ClientInfo clientInfo;
	public static String token;

	/**
	 * metaData中获取UMENG_CHANNEL中获取渠道
	 * 
	 * @param context
	 */
	public static void initClientInfo(Context context, Bundle metaData) {
		// A new ClientInfo replaces any earlier one on each call, so fields not set here
		// (deviceid, imsi, local) start fresh.
		clientInfo = new ClientInfo();
		clientInfo.version = SysInfoUtils.getVersionName(context);
		clientInfo.platform = "android";
		clientInfo.osVersion = SysInfoUtils.getOsVersion(context);
		clientInfo.model = SysInfoUtils.getPhoneType(context);
		clientInfo.screensize = SysInfoUtils.getScreenSize(context);
		// Bundle.getString returns null when a key is absent, so a manifest without UMENG_CHANNEL
		// or APP_NAME leaves those fields null.
		clientInfo.channel = metaData.getString("UMENG_CHANNEL");
		clientInfo.appname = metaData.getString("APP_NAME");
	}

	public static void init(Context context) {
		// With a null context, an unknown package or no meta-data bundle, nothing is built and
		// clientInfo keeps its previous value, which is null if never set.
		if (context != null) {
			try {
				ApplicationInfo applicationInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					Bundle bundle = applicationInfo.metaData;
					if (bundle != null) {
						AppRuntime.initClientInfo(context, applicationInfo.metaData);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * 是否登陆
	 * 
	 * @return
	 */
	public static boolean isLogin() {
		// Both a null and an empty token count as logged out.
		return !TextUtils.isEmpty(getToken());
	}

	public static String getToken() {
		return token;
	}

}

/* Stand-in for the Umeng social SDK (not served by any registry): sign-in answers at once with a stand-in user of the platform, shares always succeed. Nothing talks to the network. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {
	/** Avatars point at loopback, never at an outside host. */
	public static final String AVATAR_URL = "http://127.0.0.1/standin/";

	/** Switch for tests: when true, sign-ins answer onCancel instead of onComplete. */
	public static boolean cancelOauth = false;

	private SocializeConfig config = new SocializeConfig();
	private BaseShareContent shareMedia;

	UMSocialService(String descriptor) {
	}

	/** e.g. "weixin-standin-1" for WEIXIN. */
	private static String openId(SHARE_MEDIA platform) {
		return platform.name().toLowerCase(Locale.US) + "-standin-1";
	}

	/**
	 * Answers on the caller's thread: onStart, then onCancel when cancelOauth is set, otherwise
	 * onComplete with the platform's stand-in uid, token and expiry.
	 */
	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		if (cancelOauth) {
			listener.onCancel(platform);
			return;
		}
		Bundle value = new Bundle();
		value.putString("uid", openId(platform));
		value.putString("access_token", openId(platform).replace("-standin-", "-standin-token-"));
		value.putString("expires_in", "7200");
		listener.onComplete(value, platform);
	}

	/** Answers status 200 with the platform's stand-in openid, nickname and avatar URL. */
	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("openid", openId(platform));
		info.put("nickname", openId(platform));
		info.put("headimgurl", AVATAR_URL + openId(platform) + ".png");
		listener.onComplete(200, info);
	}

	public void setShareMedia(BaseShareContent shareMedia) {
		this.shareMedia = shareMedia;
	}

	/** The content set by setShareMedia counts as shared: onStart, then onComplete with 200. */
	public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, 200);
	}

	public SocializeConfig getConfig() {
		return config;
	}
}

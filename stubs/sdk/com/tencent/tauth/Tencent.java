/* Stand-in for the Tencent QQ connect SDK (not served by any registry): QQ sign-in that answers at once with a stand-in user. Nothing talks to the network. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final String OPEN_ID = "qq-standin-1";
	public static final String ACCESS_TOKEN = "qq-standin-token-1";

	/** Switch for tests: when true, sign-ins answer onCancel instead of onComplete. */
	public static boolean cancelLogin = false;

	private QQToken qqToken;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Answers on the caller's thread: onCancel when cancelLogin is set, otherwise onComplete with
	 * {"openid","access_token","expires_in","pf"}.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		if (cancelLogin) {
			listener.onCancel();
			return;
		}
		qqToken = new QQToken(OPEN_ID);
		JSONObject result = new JSONObject();
		try {
			result.put("openid", OPEN_ID);
			result.put("access_token", ACCESS_TOKEN);
			result.put("expires_in", "7776000");
			result.put("pf", "qq-standin");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onComplete(result);
	}

	public void logout(Context context) {
		qqToken = null;
	}

	/** The answer was already given by login. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** The token of the last sign-in; null before it and after logout. */
	public QQToken getQQToken() {
		return qqToken;
	}
}

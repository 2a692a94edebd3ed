/* Stand-in for the Tencent QQ connect SDK (not served by any registry): the profile of the signed-in stand-in QQ user. Nothing talks to the network. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	/** Avatars point at loopback, never at an outside host. */
	public static final String AVATAR_URL = "http://127.0.0.1/standin/qq/";

	private QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/** Answers {"nickname","gender":"女","figureurl_qq_2"} made from the openid. */
	public void getUserInfo(IUiListener listener) {
		// This answers at once on the caller's thread, where the SDK calls back after a network
		// request.
		JSONObject info = new JSONObject();
		try {
			info.put("nickname", token.getOpenId());
			info.put("gender", "女");
			info.put("figureurl_qq_2", AVATAR_URL + token.getOpenId() + ".png");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onComplete(info);
	}
}

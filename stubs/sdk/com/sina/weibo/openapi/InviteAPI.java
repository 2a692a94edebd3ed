/* Stand-in for the Sina Weibo open API (not served by any registry): an invite always succeeds. Nothing is sent. */
package com.sina.weibo.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteAPI extends AbsOpenAPI {

	public InviteAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Answers {"uid":<invited uid>,"result":"true"}. */
	public void sendInvite(String uid, JSONObject data, RequestListener listener) {
		if (checkToken(listener)) {
			JSONObject result = new JSONObject();
			try {
				result.put("uid", uid);
				result.put("result", "true");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listener.onComplete(result.toString());
		}
	}
}

/* Stand-in for the Sina Weibo open API (not served by any registry): sign-out always succeeds. */
package com.sina.weibo.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI extends AbsOpenAPI {

	public LogoutAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Answers {"result":"true"}. */
	public void logout(RequestListener listener) {
		if (checkToken(listener)) {
			listener.onComplete("{\"result\":\"true\"}");
		}
	}
}

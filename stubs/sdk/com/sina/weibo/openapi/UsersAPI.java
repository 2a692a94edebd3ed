/* Stand-in for the Sina Weibo open API (not served by any registry): users/show answered from the in-memory WeiboStandIn state. */
package com.sina.weibo.openapi;

import com.sina.weibo.sdk.WeiboStandIn;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI extends AbsOpenAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Answers the user as {"id","name","gender","profile_image_url"}. */
	public void show(long uid, RequestListener listener) {
		if (checkToken(listener)) {
			listener.onComplete(WeiboStandIn.user(String.valueOf(uid)).toString());
		}
	}
}

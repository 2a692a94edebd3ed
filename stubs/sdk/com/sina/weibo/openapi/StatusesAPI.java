/* Stand-in for the Sina Weibo open API (not served by any registry): posted statuses are kept in the in-memory WeiboStandIn state. Nothing talks to the network. */
package com.sina.weibo.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.WeiboStandIn;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI extends AbsOpenAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Posts a text status of the token's user; answers the status as JSON. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		if (checkToken(listener)) {
			// lat and lon are ignored here, whereas the service stores them with the status.
			listener.onComplete(WeiboStandIn.postStatus(mAccessToken.getUid(), content, null).toString());
		}
	}

	/** Posts a status with a picture; the picture itself is not kept. */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		if (checkToken(listener)) {
			listener.onComplete(WeiboStandIn.postStatus(mAccessToken.getUid(), content, null).toString());
		}
	}

	/** Posts a status with the picture at imageUrl. */
	public void uploadUrlText(String content, String imageUrl, String picId, String lat, String lon, RequestListener listener) {
		if (checkToken(listener)) {
			listener.onComplete(WeiboStandIn.postStatus(mAccessToken.getUid(), content, imageUrl).toString());
		}
	}
}

/* Stand-in for the Sina Weibo open API (not served by any registry): base of the API stand-ins, which answer from the in-memory WeiboStandIn state. Nothing talks to the network. */
package com.sina.weibo.openapi;

import com.sina.weibo.sdk.WeiboStandIn;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Listeners are answered on the caller's thread before a call returns, not later from a network
 * thread as with the SDK.
 */
public abstract class AbsOpenAPI {
	protected Oauth2AccessToken mAccessToken;

	public AbsOpenAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * Like the service, refuses a call without a valid token, or any call while WeiboStandIn.offline
	 * is set: the listener gets onWeiboException and false is returned.
	 */
	protected boolean checkToken(RequestListener listener) {
		if (WeiboStandIn.offline) {
			listener.onWeiboException(new WeiboException("network unreachable"));
			return false;
		}
		if (mAccessToken == null || !mAccessToken.isSessionValid()) {
			listener.onWeiboException(new WeiboException("invalid access token"));
			return false;
		}
		return true;
	}
}

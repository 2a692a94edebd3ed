/* Stand-in for the Sina Weibo SDK (not served by any registry): SSO sign-in that answers at once with the stand-in user's token. Nothing talks to the network. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.WeiboStandIn;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	/**
	 * Answers on the caller's thread: onCancel when WeiboStandIn.cancelAuth is set, onWeiboException
	 * when WeiboStandIn.failAuth is, otherwise onComplete with the stand-in user's uid, token and expiry.
	 */
	public void authorize(WeiboAuthListener listener) {
		// No Weibo client or web page is opened, so nothing comes back through onActivityResult.
		if (WeiboStandIn.cancelAuth) {
			listener.onCancel();
			return;
		}
		if (WeiboStandIn.failAuth) {
			listener.onWeiboException(new WeiboException("sso failed"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", WeiboStandIn.UID);
		values.putString("access_token", WeiboStandIn.TOKEN);
		values.putString("expires_in", WeiboStandIn.EXPIRES_IN);
		listener.onComplete(values);
	}

	/** The answer was already given by authorize. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

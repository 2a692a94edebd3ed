/* Stand-in for the Sina Weibo SDK (not served by any registry): answer of a Weibo sign-in. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	/** values holds "uid", "access_token" and "expires_in". */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}

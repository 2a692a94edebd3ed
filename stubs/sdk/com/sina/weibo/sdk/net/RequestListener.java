/* Stand-in for the Sina Weibo SDK (not served by any registry): answer of an open API call. */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	/** The call's JSON answer. */
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}

/* Stand-in for the Sina Weibo SDK (not served by any registry): share through the Weibo client. */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	void registerApp();

	void sendRequest(SendMultiMessageToWeiboRequest request);

	void handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}

/* Stand-in for the Sina Weibo SDK (not served by any registry): shares are kept as statuses of the stand-in user and always succeed. Nothing talks to the network. */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.WeiboStandIn;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI();
	}

	private static class ShareAPI implements IWeiboShareAPI {

		@Override
		public void registerApp() {
		}

		/** Posts the message text as a status of the signed-in stand-in user. */
		@Override
		public void sendRequest(SendMultiMessageToWeiboRequest request) {
			// This posts at once, with no step for the user, where the SDK hands the message to
			// the Weibo client instead.
			if (request.multiMessage != null && request.multiMessage.textObject != null) {
				WeiboStandIn.postStatus(WeiboStandIn.UID, request.multiMessage.textObject.text, null);
			}
		}

		/** Every share answered here has succeeded (errCode 0). */
		@Override
		public void handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			BaseResponse response = new BaseResponse();
			response.errCode = 0;
			handler.onResponse(response);
		}
	}
}

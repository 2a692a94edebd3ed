/*
 * Sends recommend and un-recommend requests for a feed through the shared GMClient and reports
 * outcomes only as toasts via UIUtils.showToastSafe, returning nothing to the caller. One lazily
 * created instance is handed out by getInstance.
 */
package com.dalmelia.zmgm.model.service;

import android.app.Activity;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.utils.UIUtils;

public class GMModel {

	private static GMModel instance;

	private GMModel() {

	}

	public static GMModel getInstance() {
		// Created on the first call and reused afterwards; the private constructor leaves this as
		// the only way to get one.
		if (instance == null) {
			instance = new GMModel();
		}
		return instance;
	}

	public void putBlogToRecommend(String blogId, final Activity activity) {
		RequestParams params = new RequestParams();
		params.put("feed_id", blogId);
		// The feed id travels in the query string of the PUT URL.
		GMClient.getInstance().put(
				Constants.Urls.API.getURL() + "/feeds/recommend/" + "?feed_id="
						+ blogId, new JSONHandler<ResponseProtocol>() {

					@Override
					public void onSuccess(ResponseProtocol response) {
						UIUtils.showToastSafe("推荐成功!");
					}

					@Override
					public void onFailture(ResponseProtocol response) {
						// A duplicate status with no message gets a fixed toast; otherwise a
						// non-empty server message is shown, and an empty one shows nothing.
						if ("duplicate".equals(response.getStatus())
								&& TextUtils.isEmpty(response.getMsg())) {
							UIUtils.showToastSafe("请勿重复推荐");
						} else if (!TextUtils.isEmpty(response.getMsg())) {
							UIUtils.showToastSafe(response.getMsg());
						}
						;
					}
				});
	}

	public void delBlogToRecommend(String blogId, final Activity activity) {
		GMClient.getInstance().delete(
				Constants.Urls.API.getURL() + "/feeds/recommend/" + "?feed_id="
						+ blogId, new JSONHandler<ResponseProtocol>() {

					@Override
					public void onSuccess(ResponseProtocol response) {
						// Only the server's own message is shown on success, and failures are
						// dropped without any toast.
						if (!TextUtils.isEmpty(response.getMsg())) {
							UIUtils.showToastSafe(response.getMsg());
						}
					}

					@Override
					public void onFailture(ResponseProtocol response) {

					}
				});
	}

}

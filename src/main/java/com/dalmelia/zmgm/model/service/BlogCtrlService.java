/*
 * Performs blog operations on the server through the shared GMClient; its one call deletes a feed
 * and hands the parsed response to the caller's CallBack, using an eagerly created single
 * instance.
 */
package com.dalmelia.zmgm.model.service;

import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;

/**
 * Class: 从博客的相关的操作
 */
public class BlogCtrlService {

	private static final BlogCtrlService model = new BlogCtrlService();

	public static BlogCtrlService getInstance() {
		return model;
	}

	private BlogCtrlService() {
	}

	public void deleteFeed(String feedId, final CallBack<ResponseProtocol> callBack) {
		// Deletion is an HTTP DELETE with feed_id in the query string; callBack must be non-null
		// because both handler branches call it.
		GMClient.getInstance().delete(Constants.Urls.API.getURL() + "/feeds/?feed_id=" + feedId, new JSONHandler<ResponseProtocol>() {
			@Override
			public void onSuccess(ResponseProtocol response) {
				callBack.onSuccess(response);
			}

			@Override
			public void onFailture(ResponseProtocol response) {
				callBack.onFailture(response);
			}
		});
	}
}

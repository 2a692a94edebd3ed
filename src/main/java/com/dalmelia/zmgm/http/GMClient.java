/*
 * Holds one static AsyncHttpClient shared by all callers. Its cookies go to a
 * PersistentCookieStore built from the application context, so session cookies survive across
 * requests and restarts.
 */
package com.dalmelia.zmgm.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.dalmelia.zmgm.utils.UIUtils;

/**
 * 网络请求控制器
 *
 */
public class GMClient {

	private static AsyncHttpClient client = new AsyncHttpClient();
	
	public static PersistentCookieStore cookieStore = new PersistentCookieStore(UIUtils.getContext());
	
	static{
		client.setCookieStore(cookieStore);
	}
	
	public static AsyncHttpClient getInstance(){
		return client;
	}

}

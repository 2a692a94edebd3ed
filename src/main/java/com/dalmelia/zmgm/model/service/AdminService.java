/*
 * Sends admin actions to the server: granting or removing admin rights, banning and unbanning
 * users, and adding or removing a feed from the recommended list. Each call builds its URL from
 * Constants.Urls.API, sends it through the shared GMClient and returns at once, with the result
 * arriving later in a JSONHandler. The role and ban methods pass that response straight to the
 * caller's CallBack, so callBack must be non-null, while the recommend methods report by toast and
 * take no callback.
 */
package com.dalmelia.zmgm.model.service;

import android.app.Activity;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.utils.UIUtils;

public class AdminService {
	/**
	 * Eagerly created single instance; the private constructor keeps it the only one, and
	 * getInstance returns this same object.
	 */
	public static final AdminService instance = new AdminService();
	private AdminService() {}
	public static AdminService getInstance() {
		return instance;
	}
	/**
	 * 设置某用户为admin
	 */
	public void setUserRoot(String userId, final CallBack<ResponseProtocol> callBack) {
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		// Normal admin rights are a POST with user_id in the form body; setUserSuperRoot differs
		// only in posting to /admin/supper.
		GMClient.getInstance().post(Constants.Urls.API.getURL() + "/admin/normal", params, new JSONHandler<ResponseProtocol>() {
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
	
	public void setUserSuperRoot(String userId, final CallBack<ResponseProtocol> callBack) {
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		GMClient.getInstance().post(Constants.Urls.API.getURL() + "/admin/supper", params, new JSONHandler<ResponseProtocol>() {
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
	
	/**
	 * 取消admin
	 * @param userId
	 * @param callBack
	 */
	public void cancaleUserRoot(String userId, final CallBack<ResponseProtocol> callBack) {
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		// Removal is an HTTP DELETE that carries user_id only in the query string.
		GMClient.getInstance().delete(Constants.Urls.API.getURL() + "/admin?user_id=" + userId, new JSONHandler<ResponseProtocol>() {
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

	/*********************** 封账号 *********************************/
	public void banForever(String userId, final CallBack<ResponseProtocol> callBack) {
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		// banForever and ban7days differ only in the type value they send, 2 and 1 respectively,
		// alongside user_id.
		params.put("type", 2);
		ban(params, callBack);
	}
	
	public void ban7days(String userId, final CallBack<ResponseProtocol> callBack) {
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		params.put("type", 1);
		ban(params, callBack);
	}
	
	/**
	 * Posts whatever params it is given to /users/banUser, so the two callers above supply user_id
	 * and type.
	 */
	public void ban(RequestParams params, final CallBack<ResponseProtocol> callBack) {
		GMClient.getInstance().post(Constants.Urls.API.getURL() + "/users/banUser", params, new JSONHandler<ResponseProtocol>() {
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
	
	/**
	 * unban
	 * @param userId
	 * @param callBack
	 */
	public void unban(String userId, final CallBack<ResponseProtocol> callBack) {
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		GMClient.getInstance().post(Constants.Urls.API.getURL() + "/users/unbanUser", params, new JSONHandler<ResponseProtocol>() {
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
	
	/*****************推荐到精华模块***********************/
	public void putBlogToRecommend(String blogId, final Activity activity) {
		RequestParams params = new RequestParams();
		params.put("feed_id", blogId);
		// Recommending is a PUT with feed_id in the query string; the outcome is shown as a toast,
		// not returned.
		GMClient.getInstance().put(Constants.Urls.API.getURL() + "/feeds/recommend/?feed_id=" + blogId, new JSONHandler<ResponseProtocol>() {
			@Override
			public void onSuccess(ResponseProtocol response) {
				 UIUtils.showToastSafe("推荐成功!");
			}

			@Override
			public void onFailture(ResponseProtocol response) {
				// A duplicate status with an empty message shows a fixed toast; otherwise a
				// non-empty server message is shown. For example status duplicate with message X
				// shows X, and an empty message with another status shows nothing.
				if("duplicate".equals(response.getStatus()) && TextUtils.isEmpty(response.getMsg())){
					UIUtils.showToastSafe("请勿重复推荐");
				}else if(!TextUtils.isEmpty(response.getMsg())){
					UIUtils.showToastSafe(response.getMsg());
				}
			}
		});
	}
	
	/**
	 * 取消推荐
	 * @param blogId
	 * @param activity
	 */
	public void delBlogToRecommend(String blogId, final Activity activity) {
		// Un-recommending is a DELETE on the same path; success toasts the server message only
		// when non-empty, and failure shows nothing.
		GMClient.getInstance().delete(Constants.Urls.API.getURL() + "/feeds/recommend/?feed_id=" + blogId, new JSONHandler<ResponseProtocol>() {
			@Override
			public void onSuccess(ResponseProtocol response) {
				if(!TextUtils.isEmpty(response.getMsg())){
					UIUtils.showToastSafe(response.getMsg());
				}
			}

			@Override
			public void onFailture(ResponseProtocol response) {

			}
		});
	}
}

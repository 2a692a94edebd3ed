/*
 * Implements the follow calls of FollowService as asynchronous HTTP requests to the API base URL
 * from Constants, each sent through the shared GMClient instance. Every method wraps the caller's
 * CallBack in a JSONHandler whose onSuccess and onFailture hand the parsed response straight
 * through, so results arrive later rather than on return. The two own-list methods send GET
 * requests with no parameters, the guest variants add a user_id parameter, and following and
 * cancelling POST a follow_id parameter and expect a single UserProtocol back.
 */
package com.dalmelia.zmgm.model.service;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.model.protocol.UsersProtocol;

public class FollowServiceImpl implements FollowService {
	
	@Override
	public void getFollowings(final CallBack<UsersProtocol> cb) {
		// Sent with no request parameters; the parsed list reaches cb unchanged.
		GMClient.getInstance().get(Constants.Urls.API.getURL() + "/follows/followings/",
				new JSONHandler<UsersProtocol>() {

					@Override
					public void onSuccess(UsersProtocol response) {
						cb.onSuccess(response);
					}

					@Override
					public void onFailture(ResponseProtocol response) {
						// Failures arrive as the generic ResponseProtocol, not as UsersProtocol,
						// so callers read error status and message from that type.
						cb.onFailture(response);
					}
				});
	}

	@Override
	public void getFollowers(final CallBack<UsersProtocol> cb) {
		GMClient.getInstance().get(Constants.Urls.API.getURL() + "/follows/followers/",
				new JSONHandler<UsersProtocol>() {

					@Override
					public void onSuccess(UsersProtocol response) {
						cb.onSuccess(response);
					}

					@Override
					public void onFailture(ResponseProtocol response) {
						cb.onFailture(response);
					}
				});
	}

	@Override
	public void followTarget(String userId, final CallBack<UserProtocol> cb) {
		RequestParams params = new RequestParams();
		// The target's id goes in the follow_id form field, and the reply is parsed as one
		// UserProtocol rather than a list.
		params.put("follow_id", userId);
		GMClient.getInstance().post(Constants.Urls.API.getURL() + "/follows/follow",
				params, new JSONHandler<UserProtocol>() {

					@Override
					public void onSuccess(UserProtocol response) {
						cb.onSuccess(response);
					}

					@Override
					public void onFailture(ResponseProtocol response) {
						cb.onFailture(response);
					}
				});
	}

	@Override
	public void canclefollowTarget(String userId, final CallBack<UserProtocol> cb) {
		RequestParams params = new RequestParams();
		// Same follow_id field and reply type as followTarget; only the endpoint differs.
		params.put("follow_id", userId);
		GMClient.getInstance().post(Constants.Urls.API.getURL() + "/follows/cancelFollow",
				params, new JSONHandler<UserProtocol>() {

					@Override
					public void onSuccess(UserProtocol response) {
						cb.onSuccess(response);
					}

					@Override
					public void onFailture(ResponseProtocol response) {
						cb.onFailture(response);
					}
				});
	}

	@Override
	public void getFollowersByGuest(String userId,final CallBack<UsersProtocol> cb) {
		RequestParams params = new RequestParams();
		// The user whose followers are listed is chosen by the user_id parameter, unlike
		// getFollowers, which sends none.
		params.put("user_id", userId);
		GMClient.getInstance().get(Constants.Urls.API.getURL() + "/follows/followers/guest/",
				params,new JSONHandler<UsersProtocol>() {
					@Override
					public void onSuccess(UsersProtocol response) {
						cb.onSuccess(response);
					}

					@Override
					public void onFailture(ResponseProtocol response) {
						cb.onFailture(response);
					}
				});
		 
	}

	@Override
	public void getFollowingsByGuest(String userId, final CallBack<UsersProtocol> cb) {
		RequestParams params = new RequestParams();
		// Mirrors getFollowersByGuest with the same user_id parameter against the followings
		// endpoint.
		params.put("user_id", userId);
		GMClient.getInstance().get(Constants.Urls.API.getURL() + "/follows/followings/guest/",
				params,new JSONHandler<UsersProtocol>() {
					@Override
					public void onSuccess(UsersProtocol response) {
						cb.onSuccess(response);
					}

					@Override
					public void onFailture(ResponseProtocol response) {
						cb.onFailture(response);
					}
				});
	
		
	}
	 
	
}

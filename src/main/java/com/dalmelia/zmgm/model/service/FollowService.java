package com.dalmelia.zmgm.model.service;

import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.model.protocol.UsersProtocol;

/**
 * Follow lists and follow actions for users. The methods without a userId refer to the current
 * user.
 */
public interface FollowService {
	/**
	 * 获取我的关注列表
	 * 
	 * @param cb
	 */
	void getFollowings(CallBack<UsersProtocol> cb);

	/**
	 * 获取某人的关注列表
	 * 
	 * @param userId
	 * @param cb
	 */
	void getFollowingsByGuest(String userId, CallBack<UsersProtocol> cb);

	/**
	 * 获取我的粉丝
	 * 
	 * @param cb
	 */
	void getFollowers(CallBack<UsersProtocol> cb);

	/**
	 * 获取某人的粉丝
	 * 
	 * @param userId
	 * @param cb
	 */
	void getFollowersByGuest(String userId, CallBack<UsersProtocol> cb);

	/**
	 * 关注某人
	 */
	void followTarget(String userId, CallBack<UserProtocol> cb);

	/**
	 * 取消关注某人
	 */
	void canclefollowTarget(String userId, CallBack<UserProtocol> cb);
}

/*
 * Parses a sign-in or registration response whose data holds the user's own profile and the list
 * of users they follow.
 */
package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.domain.UserInfo;

import java.util.List;

/**
 * 登录/刷新登录/注册 返回协议：自己的信息和关注的人
 */
public class LoginProtocol extends ResponseProtocol<LoginProtocol.Login> {

	/**
	 * followings stays null, not empty, when the response omits it.
	 */
	public static class Login {
		private UserInfo userInfo;
		private List<UserInfo> followings;

		public UserInfo getUserInfo() {
			return userInfo;
		}

		public void setUserInfo(UserInfo userInfo) {
			this.userInfo = userInfo;
		}

		public List<UserInfo> getFollowings() {
			return followings;
		}

		public void setFollowings(List<UserInfo> followings) {
			this.followings = followings;
		}
	}
}

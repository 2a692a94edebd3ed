/*
 * Parses a response whose data is a list of entries, each holding a post and a user.
 */
package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.domain.FeedInfo;
import com.dalmelia.zmgm.model.domain.UserInfo;

import java.util.List;

/**
 * 我的参与：参与过的帖子和参与的人
 */
public class JoinProtocol extends ResponseProtocol<List<JoinProtocol.Join>> {

	/**
	 * One list entry; either member stays null when its key is missing from the JSON.
	 */
	public static class Join {
		private FeedInfo feed;
		private UserInfo userInfo;

		public FeedInfo getFeed() {
			return feed;
		}

		public void setFeed(FeedInfo feed) {
			this.feed = feed;
		}

		public UserInfo getUserInfo() {
			return userInfo;
		}

		public void setUserInfo(UserInfo userInfo) {
			this.userInfo = userInfo;
		}
	}
}

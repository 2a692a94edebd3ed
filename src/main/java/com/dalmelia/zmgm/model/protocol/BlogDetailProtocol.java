/*
 * Parses a post-detail response whose data is a FeedInfo extended with a home-page flag and its
 * comment list.
 */
package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.domain.Comment;
import com.dalmelia.zmgm.model.domain.FeedInfo;

import java.util.List;

/**
 * 帖子详情：帖子本身加上是否上了首页和全部评论
 */
public class BlogDetailProtocol extends ResponseProtocol<BlogDetailProtocol.FeedDetail> {

	/**
	 * Extends FeedInfo, so all the post fields parse from the same data object as the two extra
	 * ones.
	 */
	public static class FeedDetail extends FeedInfo {
		private boolean inHomePage;
		private List<Comment> commentList;

		public boolean isInHomePage() {
			return inHomePage;
		}

		public void setInHomePage(boolean inHomePage) {
			this.inHomePage = inHomePage;
		}

		public List<Comment> getCommentList() {
			return commentList;
		}

		public void setCommentList(List<Comment> commentList) {
			this.commentList = commentList;
		}
	}
}

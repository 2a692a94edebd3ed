/*
 * Holds one notification as plain data: its kind, the user who acted, the affected post, any
 * comment text and the time in milliseconds.
 */
package com.dalmelia.zmgm.model.domain;

/**
 * 消息通知：谁对哪条帖子赞了、评论了或@了我
 */
public class Notice {

	/**
	 * There are only three kinds, so code that switches on type must handle each of like, comment
	 * and at.
	 */
	public enum TYPE {
		like, comment, at
	}

	private TYPE type;
	/** 发起的人 */
	private UserInfo user;
	private FeedInfo feed;
	/** 评论内容 */
	private String content;
	/** 毫秒 */
	private long createTime;

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public FeedInfo getFeed() {
		return feed;
	}

	public void setFeed(FeedInfo feed) {
		this.feed = feed;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}

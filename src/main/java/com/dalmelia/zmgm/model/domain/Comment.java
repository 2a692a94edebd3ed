/*
 * Carries one comment on a post as plain data: its id, the commenting user, the text and the
 * creation time in milliseconds, filled through the setters.
 */
package com.dalmelia.zmgm.model.domain;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 帖子的评论
 */
public class Comment implements Serializable {

	/**
	 * fastjson also accepts a comment_id key for this field.
	 */
	@JSONField(alternateNames = {"comment_id"})
	private String id;
	private UserInfo owner;
	private String content;
	/** 毫秒 */
	private long createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public UserInfo getOwner() {
		return owner;
	}

	public void setOwner(UserInfo owner) {
		this.owner = owner;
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

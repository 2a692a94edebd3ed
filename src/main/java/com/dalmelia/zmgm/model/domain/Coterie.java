/*
 * Holds one coterie as plain data: id, name, description, icon address, posting type, creator and
 * the follower and post counts. The class has only getters and setters and checks no values, so
 * type may hold any int.
 */
package com.dalmelia.zmgm.model.domain;

import java.io.Serializable;

/**
 * 圈子（服务器叫 channel）
 */
public class Coterie implements Serializable {

	private String id;
	private String name;
	private String description;
	/** 图标地址，以 http 开头 */
	private String icon;
	/** 0 图文，1 纯文字，3 链接（只有管理员能发） */
	private int type;
	/** 创建者 */
	private UserInfo creater;
	/**
	 * Both counts are plain ints as received, and nothing here updates them when a user follows or
	 * posts.
	 */
	private int followCount;
	private int feedsCount;

	/**
	 * Kept so an instance can be built empty and then filled field by field through the setters.
	 */
	public Coterie() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UserInfo getCreater() {
		return creater;
	}

	public void setCreater(UserInfo creater) {
		this.creater = creater;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public int getFeedsCount() {
		return feedsCount;
	}

	public void setFeedsCount(int feedsCount) {
		this.feedsCount = feedsCount;
	}
}

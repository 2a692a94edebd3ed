/*
 * Holds a user profile as parsed from several server endpoints and as stored for the signed-in
 * user. Besides plain fields, setRole maps the server's numeric role onto the root and superRoot
 * flags, which keeps the rule that every super admin is also an admin.
 */
package com.dalmelia.zmgm.model.domain;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息；服务器有的接口用 userId/nickName/header_url 命名，一并接收。
 * 自己的信息也用 fastjson 存在本地。
 */
public class UserInfo implements Serializable {

	/**
	 * fastjson fills id from either id or userId, and likewise fills name and headerUrl below from
	 * nickName and header_url.
	 */
	@JSONField(alternateNames = {"userId"})
	private String id;
	@JSONField(alternateNames = {"nickName"})
	private String name;
	@JSONField(alternateNames = {"header_url"})
	private String headerUrl;
	/** 闺蜜号 */
	private String zgmId;
	/** 签名 */
	private String faith;
	private String genderStr;
	/**
	 * Age and the three birth strings are separate fields, and nothing here keeps them consistent
	 * with each other.
	 */
	private int age;
	private String birthYear;
	private String birthMonth;
	private String birthDay;
	/** 关注的圈子id */
	private List<String> coteries;
	/**
	 * Follower and following counts are kept as received, and nothing in this class changes them.
	 */
	private int followerCount;
	private int followingCount;
	/** 我是否关注了他 */
	private boolean following;
	/** 管理员 */
	private boolean root;
	/** 超级管理员 */
	private boolean superRoot;
	/** 0 正常，1 封号7天，2 永久封号 */
	private int banned;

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

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getZgmId() {
		return zgmId;
	}

	public void setZgmId(String zgmId) {
		this.zgmId = zgmId;
	}

	public String getFaith() {
		return faith;
	}

	public void setFaith(String faith) {
		this.faith = faith;
	}

	public String getGenderStr() {
		return genderStr;
	}

	public void setGenderStr(String genderStr) {
		this.genderStr = genderStr;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(String birthYear) {
		this.birthYear = birthYear;
	}

	public String getBirthMonth() {
		return birthMonth;
	}

	public void setBirthMonth(String birthMonth) {
		this.birthMonth = birthMonth;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public List<String> getCoteries() {
		return coteries;
	}

	public void setCoteries(List<String> coteries) {
		this.coteries = coteries;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}

	public int getFollowingCount() {
		return followingCount;
	}

	public void setFollowingCount(int followingCount) {
		this.followingCount = followingCount;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public boolean isSuperRoot() {
		return superRoot;
	}

	public void setSuperRoot(boolean superRoot) {
		this.superRoot = superRoot;
	}

	/**
	 * 角色：1 普通管理员，2 超级管理员（也是管理员），其它（取消管理员后为3）不是管理员
	 */
	public void setRole(int role) {
		// Role 1 sets root true and superRoot false, role 2 sets both true, and role 3, 0 or any
		// other value clears both.
		this.root = role == 1 || role == 2;
		// Both flags are reassigned on every call, so setRole fully replaces whatever an earlier
		// setRoot or setSuperRoot set.
		this.superRoot = role == 2;
	}

	public int getBanned() {
		return banned;
	}

	public void setBanned(int banned) {
		this.banned = banned;
	}
}

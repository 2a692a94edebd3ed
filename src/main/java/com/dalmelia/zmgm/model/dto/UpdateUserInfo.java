/*
 * Collects the profile fields a user edits, each a String that stays null unless its setter is
 * called.
 */
package com.dalmelia.zmgm.model.dto;

/**
 * 修改个人资料时提交的内容，JSON.toJSON 后作为 userInfo 参数；没设置的项为 null，不提交
 */
public class UpdateUserInfo {

	/**
	 * fastjson derives the keys from the getters, so these come out as nickName and header_url.
	 */
	private String nickName;
	private String faith;
	/**
	 * Birth year, month and day are separate strings set independently, and nothing here checks
	 * that they form a real date.
	 */
	private String birthYear;
	private String birthMonth;
	private String birthDay;
	/** 新头像上传后的 key */
	private String header_url;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFaith() {
		return faith;
	}

	public void setFaith(String faith) {
		this.faith = faith;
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

	public String getHeader_url() {
		return header_url;
	}

	public void setHeader_url(String header_url) {
		this.header_url = header_url;
	}
}

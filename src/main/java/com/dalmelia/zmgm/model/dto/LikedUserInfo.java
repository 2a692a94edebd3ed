/*
 * Holds a user's id, nickname and header URL, filled through the three-argument constructor,
 * through setters, or by copying from a UserInfo; toString prints all three fields.
 */
package com.dalmelia.zmgm.model.dto;

import com.dalmelia.zmgm.model.domain.UserInfo;

public class LikedUserInfo {

	@Override
	public String toString() {
		return "LikedUserInfo{" +
				"userId='" + userId + '\'' +
				", nickName='" + nickName + '\'' +
				", header_url='" + header_url + '\'' +
				'}';
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeader_url() {
		return header_url;
	}

	public void setHeader_url(String header_url) {
		this.header_url = header_url;
	}

	public LikedUserInfo(String userId, String nickName, String header_url) {
		this.userId = userId;
		this.nickName = nickName;
		this.header_url = header_url;
	}

	public LikedUserInfo(){

	}



	private String userId;
	private String nickName;
	private String header_url;

	/**
	 * Copies only the header URL and name from userInfo; userId keeps its current value, and a
	 * null userInfo leaves every field unchanged.
	 */
	public void userInfoToLikedUserInfo(UserInfo userInfo){
		if(userInfo!=null){

		setHeader_url(userInfo.getHeaderUrl());
		setNickName(userInfo.getName());


		}
	}

}

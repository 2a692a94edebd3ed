/*
 * Keeps in-memory lists of followings, weibofriends and contacts, shared by every caller through
 * one lazily created instance, and flattens them into one string with getFormatFirends. The add
 * and remove methods work on whatever lists the getters return, so a list passed to a setter is
 * the one edited afterwards; reset clears all three.
 */
package com.dalmelia.zmgm.model.service;

import com.dalmelia.zmgm.model.domain.OpenFriends;
import com.dalmelia.zmgm.model.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取用户的好友和关注信息
 */
public class AtFriendService {

	private AtFriendService() {
	}

	private static AtFriendService instance;

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static AtFriendService getInstance() {
		if (instance == null) {
			instance = new AtFriendService();
		}
		return instance;
	}

	private List<UserInfo> followings = new ArrayList<>();
	private List<OpenFriends> weibofriends = new ArrayList<OpenFriends>();
	private List<OpenFriends> contacts = new ArrayList<OpenFriends>();

	public void addIntoFollowings(UserInfo user) {
		getFollowings().add(user);
	}

	public void removeFromFollowings(UserInfo user) {
		// List.remove(Object) drops only the first element that equals the argument, and does
		// nothing when none matches.
		getFollowings().remove(user);
	}

	public void addIntoWeiboFriends(OpenFriends user) {
		getWeibofriends().add(user);
	}

	public void removeFromWeiboFriends(OpenFriends user) {
		getWeibofriends().remove(user);
	}

	public void addIntoContacts(OpenFriends user) {
		getContacts().add(user);
	}

	public void removeFromContacts(OpenFriends user) {
		getContacts().remove(user);
	}

	public void reset() {
		getFollowings().clear();
		getWeibofriends().clear();
		getContacts().clear();
	}

	public List<UserInfo> getFollowings() {
		return followings;
	}

	public void setFollowings(List<UserInfo> followings) {
		this.followings = followings;
	}

	public List<OpenFriends> getWeibofriends() {
		return weibofriends;
	}

	public void setWeibofriends(List<OpenFriends> weibofriends) {
		this.weibofriends = weibofriends;
	}

	public List<OpenFriends> getContacts() {
		return contacts;
	}

	public void setContacts(List<OpenFriends> contacts) {
		this.contacts = contacts;
	}

	/**
	 * 获取格式化的好友的信息
	 * 
	 * @return |id@name)@contact@friend 这种格式
	 */
	public String getFormatFirends() {
		// Followings come first as |id@name), then contacts and then weibofriends, each as
		// @localName; e.g. following id 7 named Ann, contact Bo and friend Cy give |7@Ann)@Bo@Cy,
		// and all-empty lists give an empty string.
		StringBuilder sb = new StringBuilder();
		List<UserInfo> userInfos = getFollowings();
		for (UserInfo ui : userInfos) {
			sb.append("|" + ui.getId() + "@" + ui.getName() + ")");
		}
		List<OpenFriends> contacts = getContacts();
		for (OpenFriends contact : contacts) {
			sb.append("@" + contact.getLocalName());
		}

		List<OpenFriends> Sinafriends = getWeibofriends();
		for (OpenFriends friend : Sinafriends) {
			sb.append("@" + friend.getLocalName());
		}

		return sb.toString();
	}
}

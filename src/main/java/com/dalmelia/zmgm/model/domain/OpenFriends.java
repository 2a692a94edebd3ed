/*
 * Represents a third-party friend that can be searched through IContactSearch and sorted so that
 * site users come first.
 */
package com.dalmelia.zmgm.model.domain;

/**
 * 第三方好友（新浪微博好友或通讯录联系人）。
 * id 为微博id或手机号，localName 为对方在微博/通讯录里的名字；
 * 服务器认出是本站用户后 local 为 true，localId、name、headerUrl 换成本站的。
 */
public class OpenFriends implements IContactSearch, Comparable<OpenFriends> {

	private String id;
	private String localName;
	private String gender;
	private String headerUrl;
	/** 本站用户id */
	private String localId;
	/** 本站昵称 */
	private String name;
	/** 是否本站用户 */
	private boolean local;

	/**
	 * localId, name and local stay null and false until their setters are called.
	 */
	public OpenFriends(String localName, String id, String gender, String headerUrl) {
		this.localName = localName;
		this.id = id;
		this.gender = gender;
		this.headerUrl = headerUrl;
	}

	/**
	 * 本站用户排在前面，其余保持原来的顺序（通讯录已按名字排好）
	 */
	@Override
	public int compareTo(OpenFriends another) {
		// Equal flags give 0, so a stable sort such as Collections.sort keeps their relative
		// order. For example, [A, B(local), C] sorts to [B, A, C].
		if (local == another.local) {
			return 0;
		}
		return local ? -1 : 1;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	@Override
	public String getLocalName() {
		return localName;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}
}

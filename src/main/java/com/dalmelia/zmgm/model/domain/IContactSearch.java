/*
 * Lists the three strings a searchable contact exposes: local name, name and id.
 */
package com.dalmelia.zmgm.model.domain;

/**
 * 邀请好友列表里可搜索的联系人：按本地名、昵称或id搜索
 */
public interface IContactSearch {

	String getLocalName();

	String getName();

	String getId();
}

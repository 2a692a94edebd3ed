/*
 * Holds one letter as parsed from JSON, with the keys letter_id and user_info mapped onto
 * camel-case fields, plus a time string and the message content. The holder field has no JSON
 * annotation and links the letter to a LetterHolder set through setHolder.
 */
package com.dalmelia.zmgm.model.domain.conversation;

import com.alibaba.fastjson.annotation.JSONField;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.domain.conversation.type.MsgContent;
import com.dalmelia.zmgm.ui.holder.LetterHolder;

public class Letter {
	@JSONField(name = "letter_id")
	private String letterId;
	@JSONField(name = "user_info")
	private UserInfo userInfo;
	private String time;
	private MsgContent content;

	LetterHolder holder;

	public String getLetterId() {
		return letterId;
	}

	public void setLetterId(String letterId) {
		this.letterId = letterId;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public MsgContent getContent() {
		return content;
	}

	public void setContent(MsgContent content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public LetterHolder getHolder() {
		return holder;
	}

	public void setHolder(LetterHolder holder) {
		this.holder = holder;
	}

}

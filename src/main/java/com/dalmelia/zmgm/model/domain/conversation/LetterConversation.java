/*
 * Describes one letter conversation entry: its id, a user id, user name and thumbnail image, a
 * reply message and a time string. Each @JSONField maps a snake_case JSON key onto its camel-case
 * field, so renaming a Java field leaves parsing intact but changing a name value breaks it; time
 * has no annotation, so its JSON key must be exactly time.
 */
package com.dalmelia.zmgm.model.domain.conversation;

import com.alibaba.fastjson.annotation.JSONField;

public class LetterConversation {
	@JSONField(name = "letter_conversation_id")
	private String letterConversationId;
	@JSONField(name = "user_id")
	private String userId;
	@JSONField(name = "user_name")
	private String userName;
	@JSONField(name = "image_thumb")
	private String imageThumb;
	@JSONField(name = "reply_message")
	private String replyMessage;
	private String time;

	public String getLetterConversationId() {
		return letterConversationId;
	}

	public void setLetterConversationId(String letterConversationId) {
		this.letterConversationId = letterConversationId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImageThumb() {
		return imageThumb;
	}

	public void setImageThumb(String imageThumb) {
		this.imageThumb = imageThumb;
	}

	public String getReplyMessage() {
		return replyMessage;
	}

	public void setReplyMessage(String replyMessage) {
		this.replyMessage = replyMessage;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}

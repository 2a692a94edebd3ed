package com.dalmelia.zmgm.model.domain.conversation;

/**
 * 消息会话列表的一行
 */
public class NewsConversation {
}

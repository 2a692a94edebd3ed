package com.dalmelia.zmgm.model.domain.conversation.type;

/**
 * 私信内容
 */
public class MsgContent {
}

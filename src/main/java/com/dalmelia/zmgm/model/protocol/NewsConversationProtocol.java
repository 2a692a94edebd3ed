/*
 * Response type whose data is a list of NewsConversation entries.
 */
package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.domain.conversation.NewsConversation;

import java.util.List;

public class NewsConversationProtocol extends
		ResponseProtocol<List<NewsConversation>> {
}

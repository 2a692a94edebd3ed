/*
 * Response type whose data is a list of LetterConversation entries.
 */
package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.domain.conversation.LetterConversation;

import java.util.List;

public class LetterConversationProtocol extends
		ResponseProtocol<List<LetterConversation>> {
}

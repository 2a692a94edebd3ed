package com.dalmelia.zmgm.ui.spanable;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The @-mentions in feed texts: each "|...@...)" run reads as "@" and the text after its last '@'. */
public class AtFriendImageSpanHelperTest {

	@Test
	public void aMentionReadsAsTheTextAfterItsLastAt() {
		assertEquals("看 @管理员", AtFriendImageSpanHelper.getTextUseATString("看 |1@管理员)"));
		assertEquals("@id", AtFriendImageSpanHelper.getTextUseATString("|@@name|@id)"));
	}

	@Test
	public void aParenthesisBeforeTheFirstMentionLeavesTheMentionsConverted() {
		assertEquals("周末(在家)和 @管理员 @小鹿",
				AtFriendImageSpanHelper.getTextUseATString("周末(在家)和 |1@管理员) |2@小鹿)"));
	}
}

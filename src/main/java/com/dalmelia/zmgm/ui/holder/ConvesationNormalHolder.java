/*
 * Deprecated holder for LetterConversation items; its initView returns no view and its refreshView
 * does nothing, so it binds no data.
 */
package com.dalmelia.zmgm.ui.holder;

import android.content.Context;
import android.view.View;

import com.dalmelia.zmgm.model.domain.conversation.LetterConversation;

@Deprecated
public class ConvesationNormalHolder extends BaseHolder<LetterConversation> {

	public ConvesationNormalHolder(Context context) {
		super(context);
	}

	@Override
	protected View initView(Context context) {
		return null;
	}

	@Override
	public void refreshView() {
	}
}

/*
 * Deprecated holder for NewsConversation items; its initView returns no view and its refreshView
 * does nothing, so it binds no data.
 */
package com.dalmelia.zmgm.ui.holder;

import android.content.Context;
import android.view.View;

import com.dalmelia.zmgm.model.domain.conversation.NewsConversation;

@Deprecated
public class ConvesationCommentHolder extends BaseHolder<NewsConversation> {

	public ConvesationCommentHolder(Context context) {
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

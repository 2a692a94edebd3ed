package com.dalmelia.zmgm.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import com.dalmelia.zmgm.ui.activity.AtFriendsActivity;

/**
 * 输入框里输入"@"时打开选择好友页面. The "@" typed is at "start" and is "count" (1) chars long;
 * AtFriendsActivity hands both back in its result, and the activity's onActivityResult replaces
 * that "@" with the chosen friends (EmojiconWhithLinkUrlEditText.notifyUrlDataChanged).
 */
public class AtFriendsWatcher implements TextWatcher {

	private Activity activity;

	public AtFriendsWatcher(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only a single "@" typed; text set as a whole (the inserted friends also hold "@") is
		// not a typed "@".
		if (count == 1 && before == 0 && s.charAt(start) == '@') {
			// Only the activity's onActivityResult gets the result, matched by REQUEST_AT_FRIENDS;
			// this watcher does not.
			Intent intent = new Intent(activity, AtFriendsActivity.class);
			// start and count come back in the result and mark the "@" to replace. The check above
			// means count is always 1 here.
			intent.putExtra("start", start);
			intent.putExtra("count", count);
			activity.startActivityForResult(intent, AtFriendsActivity.REQUEST_AT_FRIENDS);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}

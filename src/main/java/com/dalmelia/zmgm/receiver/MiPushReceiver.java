/*
 * Turns Xiaomi push callbacks into app calls. onReceiveMessage parses the message's JSON content
 * and extra data into a PushProtocol and passes it to PushModule. onCommandResult stores the
 * registration id from a successful register command in PushTokenService.
 */
package com.dalmelia.zmgm.receiver;

import android.content.Context;

import com.dalmelia.zmgm.model.protocol.PushProtocol;
import com.dalmelia.zmgm.model.service.PushTokenService;
import com.dalmelia.zmgm.module.pushmodule.PushModule;
import com.dalmelia.zmgm.utils.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {

		LogUtils.i("------------"+message);
		String messageContent = message.getContent();
		try {
			// The content must hold "content" and "title" and the extra must hold "location" and
			// "pop". A missing key or malformed JSON throws JSONException, and the catch below
			// drops the message.
			JSONObject json = new JSONObject(message.getContent());
			JSONObject ext = new JSONObject(message.getExtra());
			PushProtocol protocol = new PushProtocol();
			protocol.setContent(json.getString("content"));
			protocol.setTitle(json.getString("title"));
			protocol.setLocation(ext.getString("location"));
			// Any non-zero pop value means true: 0 gives false, while 1 or 2 give true.
			protocol.setPop(ext.getInt("pop") == 0 ? false : true);
			PushModule.getInstance().onReceive(context, protocol);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

//	命令执行后的返回结果
	@Override
	public void onCommandResult(Context context,
			MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Each argument falls back to null when the list is null or too short. For example, an
		// empty list leaves cmdArg1 null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		String mRegId = null;
		if ("register".equals(command)) {
			// Only a register result code of 0 stores the token, in slot 0. A failed register
			// leaves the stored token untouched.
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				LogUtils.i("mRegId:"+cmdArg1);
				PushTokenService.getInstance().setToken(0, mRegId);

			}
		}else{
			return ;
		}
	}
}

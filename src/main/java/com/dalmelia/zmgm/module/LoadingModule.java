/*
 * Runs a singleton that, once onCreate registers its receiver, opens the loading activity on the
 * start broadcast and asks it to close on the finish broadcast. The public needFinish flag is
 * shared with that activity and covers a finish that arrives before the page is open.
 */
package com.dalmelia.zmgm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.ui.activity.NetLoadingActivity;

/**
 * 联网等待页面模块：收到开始广播时打开 NetLoadingActivity，收到结束广播时关闭它
 */
public class LoadingModule extends BaseModule<Void> {

	private static LoadingModule instance = new LoadingModule();

	/**
	 * 结束广播先于页面打开到达时为 true，页面打开后据此自行关闭
	 */
	public boolean needFinish = false;

	private LoadingModule() {
	}

	public static LoadingModule getInstanse() {
		return instance;
	}

	@Override
	public Void onCreate(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.BroCast_START_LOADING_ACTIVITY);
		filter.addAction(Constants.BroCast_FINISH_LOADING_ACTIVITY);
		// The receiver is never unregistered here, so each extra onCreate call adds another
		// receiver, and every broadcast is then handled once per receiver.
		context.registerReceiver(new LoadingReceiver(), filter);
		return super.onCreate(context);
	}

	class LoadingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.BroCast_START_LOADING_ACTIVITY.equals(intent.getAction())) {
				// Cleared on start so that a finish left over from an earlier round does not close
				// the new page.
				needFinish = false;
				Intent i = new Intent(context, NetLoadingActivity.class);
				// Starting an activity from a non-activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else {
				// 页面已打开时由它的接收者关闭；还没打开时留下标记
				needFinish = true;
				context.sendBroadcast(new Intent("NetLoadingActivity_Finish"));
			}
		}
	}
}

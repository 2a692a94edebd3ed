/*
 * A waiting screen that closes itself in either of two ways: when it receives the
 * `NetLoadingActivity_Finish` broadcast, or when `LoadingModule`'s `needFinish` flag is already
 * set as it opens. Both ways reset the flag to false. The receiver is registered in `onCreate` and
 * unregistered in `onDestroy`.
 */
package com.dalmelia.zmgm.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.dalmelia.zmgm.module.LoadingModule;
import com.dalmelia.zmgm.utils.ResourcesUtils;

/**
 * 联网等待页面，收到结束广播或已标记需要关闭时关闭
 */
public class NetLoadingActivity extends Activity{
	
	private BroadcastReceiver netFinishRecever;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtils.layout("activity_net_loading"));
		//注册接收广播来关闭该activity
		initReceiver();
		//进入页面判断是否需要关闭
		if (LoadingModule.getInstanse().needFinish) {
			Log.d("receiver", "needFinish = true");
			LoadingModule.getInstanse().needFinish = false;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(netFinishRecever);
		super.onDestroy();
	}
	
	//注册广播
    private void initReceiver(){
    	netFinishRecever = new NetFinishReceiver();
        IntentFilter heartIntentFilter = new IntentFilter("NetLoadingActivity_Finish");
        registerReceiver(netFinishRecever, heartIntentFilter);
    }
    
    /**
     * 关闭界面
     */
    class NetFinishReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context contexte, Intent intent) {
			Log.d("receiver", NetFinishReceiver.class.getSimpleName());
			LoadingModule.getInstanse().needFinish = false;
			// Uses the enclosing activity, because the receiver's context parameter is not needed.
			NetLoadingActivity.this.finish();
		}
    	
    }
}

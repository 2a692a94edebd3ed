/*
 * Umeng message service that treats the "body" extra of each incoming intent as raw push JSON and
 * routes it to PushModule before the base handling runs.
 */
package com.dalmelia.zmgm.module.pushmodule;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengBaseIntentService;

public class UMPushReceiver extends UmengBaseIntentService {

    @Override
    protected void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra("body");
        PushModule.getInstance().onReceive(context, message);
        super.onMessage(context, intent);
    }
}

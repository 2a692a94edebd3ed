/*
 * Entry point for incoming push payloads. The string form parses the JSON with fastjson into a
 * PushProtocol and hands it to the object form, which always shows it through NotificationCenter.
 */
package com.dalmelia.zmgm.module.pushmodule;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dalmelia.zmgm.model.protocol.PushProtocol;

public class PushModule {
    private static PushModule instance = new PushModule();

    public static int TYPE_XINGE = 1;
    public static int TYPE_XIAOMI = 2;

    private PushModule() {
    }

    public static PushModule getInstance() {
        return instance;
    }

    public void onReceive(Context ctx, String str) {
        PushProtocol pushProtacal = JSON.parseObject(str, PushProtocol.class);
        this.onReceive(ctx, pushProtacal);
    }

    public void onReceive(Context ctx, PushProtocol pushProtacal) {
        NotificationCenter.getInstance().makeNotification(ctx, pushProtacal);
    }
}

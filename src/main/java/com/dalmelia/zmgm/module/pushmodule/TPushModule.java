/*
 * Module subclass with a Void result whose creation step just defers to BaseModule.
 */
package com.dalmelia.zmgm.module.pushmodule;

import android.content.Context;

import com.dalmelia.zmgm.module.BaseModule;

public class TPushModule extends BaseModule<Void>{
    @Override
    public Void onCreate(Context context) {
        return super.onCreate(context);
    }
}

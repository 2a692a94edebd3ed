/*
 * Finishes at once after the inherited Umeng WeChat callback activity handles creation.
 */
package com.dalmelia.gms.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }


}

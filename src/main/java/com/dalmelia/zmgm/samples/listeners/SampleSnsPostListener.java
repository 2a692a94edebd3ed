/*
 * Shows a short toast after a share finishes, and also logs the platform and code when it fails.
 */
package com.dalmelia.zmgm.samples.listeners;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.dalmelia.zmgm.utils.LogUtils;

/**
 * 分享结果：成功（eCode 200）或失败时提示
 */
public class SampleSnsPostListener implements SocializeListeners.SnsPostListener {
    private Context context;

    public SampleSnsPostListener(Context context) {
        this.context = context;
    }

    /**
     * Nothing is shown when the share starts.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int eCode) {
        // Only code 200 counts as success; any other value, for example 500, takes the failure
        // branch.
        if (eCode == 200) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            LogUtils.d("分享失败 " + platform + " 错误码:" + eCode);
        }
    }
}

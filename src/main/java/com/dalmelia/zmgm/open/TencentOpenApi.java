/*
 * Wraps QQ login through the Tencent SDK using only static state. auth creates a fresh Tencent
 * client, stores the caller's callback and starts login. The hosting activity must pass its
 * activity results to paserauth so the SDK can finish and call BaseUiListener, which forwards each
 * outcome to the stored callback.
 */
package com.dalmelia.zmgm.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalmelia.zmgm.Config;

public class TencentOpenApi {
    /**
     * Only the latest callback is kept, so a second auth before the first finishes sends both
     * results to the newer caller.
     */
    private static TencentOpenLoginCallBack m_callBack;
    private static Tencent tencent;
    private static BaseUiListener listener;
    /**
     * Read once, when the class is first loaded.
     */
    private static final String APP_ID = Config.getConfig(Config.ConfigKey.QQ_APP_ID);

    public static void auth(Activity context, TencentOpenLoginCallBack callBack) {
        tencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
        listener = new BaseUiListener();
        m_callBack = callBack;
        tencent.login(context, "all", listener);
    }

    public static void paserauth(int requestCode, int resultCode, Intent data) {
        // Before any auth call there is no client, and the result is dropped.
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static Tencent getOpenApi() {
        return tencent;
    }

    private static class BaseUiListener implements IUiListener {
        @Override
        public void onCancel() {
            m_callBack.onCancle();

        }

        @Override
        public void onComplete(Object object) {
            m_callBack.onLoginSuccess(object);
        }

        @Override
        public void onError(UiError error) {
            m_callBack.onLoginFailture(error);
        }
    }


    public static interface TencentOpenLoginCallBack {
        void onLoginSuccess(Object result);

        void onLoginFailture(UiError error);

        void onCancle();

    }

    /**
     * This is an instance method, yet it acts on the static client shared by all callers.
     */
    public void logOut(Context context){
        if(tencent!=null){
            tencent.logout(context);
        }
    }
}

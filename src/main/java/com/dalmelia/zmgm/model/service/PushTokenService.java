/*
 * Takes push tokens from the push providers, keeps the latest one per provider in memory and
 * through SpUtils, and uploads each to the /users endpoint as a JSON string in the userInfo
 * parameter. Nothing is stored or sent from setToken unless a user is logged in. updateAllToken
 * resends every held token in one request. The type field is shared across setToken calls: it is
 * set for each token and set back to null once that upload gets a response.
 */
package com.dalmelia.zmgm.model.service;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.utils.LogUtils;
import com.dalmelia.zmgm.utils.SpUtils;
import com.dalmelia.zmgm.utils.TopicCounter;

import java.util.HashMap;
import java.util.Map;

public class PushTokenService {

    private static PushTokenService instance;
    /**
     * Latest token per provider name, held in memory; updateAllToken reads it.
     */
    Map<String, String> tokens = new HashMap<String, String>();
    String type = null;

    private PushTokenService() {
    }

    public static PushTokenService getInstance() {
        if (instance == null) {
            instance = new PushTokenService();
        }
        return instance;
    }

    public void setToken(final int pushType, String token) {
        if (TextUtils.isEmpty(token)) {
            LogUtils.i(pushType + " update fail token == null");
            return;
        }

        if (!MineInfoStore.getInstance().isLogined()) {
            return;
        }

        RequestParams p = new RequestParams();

        // 0: 小米推送, 1: 信鸽推送
        switch (pushType) {
            case 0:
                type = "MiPushToken";
                break;
            case 1:
                type = "XingeToken";
                break;
        }
        if (TextUtils.isEmpty(type)) {
            LogUtils.i(pushType + " update fail token type avil");
            return;
        } else {
            LogUtils.i(type + " finish");
            tokens.put(type, token);
            SpUtils.putStringValuetoSp(type, token);
        }

        // Reports this provider to the uploadPushToken counter, which login also signals.
        TopicCounter uploadPushTokenCounter = TopicCounter.get("uploadPushToken");
        if (uploadPushTokenCounter != null) {
            uploadPushTokenCounter.done(type);
        }

        // For example, type XingeToken and token t give {"XingeToken":"t"}.
        p.put("userInfo", "{\"" + type + "\":\"" + token + "\"}");
        if (MineInfoStore.getInstance().isLogined()) {
            GMClient.getInstance().post(Constants.Urls.API.getURL() + "/users", p,
                    new JSONHandler<ResponseProtocol>() {
                        @Override
                        public void onSuccess(ResponseProtocol response) {
                            LogUtils.i(pushType + " update succ");
                            type = null;
                        }

                        @Override
                        public void onFailture(ResponseProtocol response) {
                            LogUtils.i(pushType + " update fail");
                            type = null;
                        }
                    });
        }

    }

    public void updateAllToken() {
        String p = "";
        // Joins one "name":"token" pair per entry with commas, in HashMap order; two tokens give
        // {"MiPushToken":"a","XingeToken":"b"} or the reverse. An empty map sends nothing, and no
        // login check is made here.
        for (String type : tokens.keySet()) {
            if (!TextUtils.isEmpty(p)) {
                p += ",";
            }
            p += "\"" + type + "\":\"" + tokens.get(type) + "\"";
        }
        if (TextUtils.isEmpty(p)) {
            return;
        } else {
            RequestParams params = new RequestParams();
            params.put("userInfo", "{" + p + "}");
            GMClient.getInstance().post(Constants.Urls.API.getURL() + "/users", params,
                    new JSONHandler<ResponseProtocol>() {
                        @Override
                        public void onSuccess(ResponseProtocol response) {
                            LogUtils.i("all update succ");
                        }

                        @Override
                        public void onFailture(ResponseProtocol response) {
                            LogUtils.i("all update fail");
                        }
                    });
        }
    }
}

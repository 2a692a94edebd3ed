/*
 * Signs a user in through WeChat using the Umeng social SDK, in four SyncTask steps that pass
 * values on through next. The steps authorize to get an access token, fetch the WeChat profile,
 * try a platform login on the server, and, if the server answers "empty", register a new account.
 * Either successful server call stores the login in MineInfoStore and finishes the calling
 * activity. A toast marks most stages, and a step that does not call next ends the flow.
 */
package com.dalmelia.zmgm.model.service;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.protocol.LoginProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.utils.SyncTask;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WeixinModel {
    /**
     * context is used for the Umeng calls and the toasts and is finished after a successful login;
     * mController must be the configured Umeng service.
     */
    public static void loginWeixin(final Activity context, final UMSocialService mController) {
        SyncTask tasks = new SyncTask();
        tasks.add(new SyncTask.Task() {
            @Override
            protected void run(Object... objs) {
                // Only onComplete calls next, so an error or a cancel stops after its toast;
                // access_token becomes objs[0] of the profile step.
                mController.doOauthVerify(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        Toast.makeText(context, "授权开始", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {
                        Toast.makeText(context, "授权错误", Toast.LENGTH_SHORT).show();
                        Log.e("platform.getReqCode();", "" + platform.getReqCode());

                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        Toast.makeText(context, "授权完成", Toast.LENGTH_SHORT).show();
                        String token = value.getString("access_token");
                        Log.e("platform.getReqCode();", "" + platform.getReqCode());
                        next(token);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {

                        Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        tasks.add(new SyncTask.Task() {
            @Override
            protected void run(Object... objs) {
                mController.getPlatformInfo(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Continues only on status 200 with a non-null map; otherwise the status
                        // is logged and the flow ends. openid, nickname and headimgurl must be
                        // present, since each value is read with toString.
                        if (status == 200 && info != null) {
                            StringBuilder sb = new StringBuilder();
                            Set<String> keys = info.keySet();
                            for (String key : keys) {
                                sb.append(key + "=" + info.get(key).toString() + "\r\n");
                            }
                            Log.e("sb", sb.toString());
                            String uid = info.get("openid").toString();
                            String nickName = info.get("nickname").toString();
                            String headImgUrl = info.get("headimgurl").toString();
                            // These arguments become objs in the login step: 0 is openid, 1
                            // nickname, 2 headimgurl and 3 the access token.
                            next(uid, nickName, headImgUrl, objs[0]);
                        } else {
                            Log.d("TestData", "发生错误：" + status);
                        }
                    }
                });
            }
        });
        tasks.add(new SyncTask.Task() {

            @Override
            protected void run(Object... objs) {

                RequestParams params = new RequestParams();
                // Server login by WeChat open id and token, with type wx.
                params.put("open_id", (String) objs[0]);
                params.put("token", objs[3]);
                params.put("type", "wx");
                Toast.makeText(context, "验证是否注册", Toast.LENGTH_SHORT).show();
                GMClient.getInstance().post(Constants.Urls.API.getURL() + "/users/loginByPlatform", params, new JSONHandler<LoginProtocol>() {
                    @Override
                    public void onSuccess(LoginProtocol response) {
                        MineInfoStore.getInstance().login(response.getData());
                        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                        // Ends the flow, so the register step never runs after a successful login.
                        context.finish();
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        // Reordered for the register step: 0 is the failed response, 1 nickname, 2
                        // headimgurl, 3 openid and 4 the access token.
                        next(response, objs[1], objs[2], objs[0], objs[3]);
                    }
                });
            }
        });


        // Not registered yet: create an account with a random account name and password
        tasks.add(new SyncTask.Task() {
            @Override
            protected void run(Object... objs) {
                // Any failure status other than "empty" ends the flow without a message.
                if ("empty".equals(((ResponseProtocol) objs[0]).getStatus())){
                    Toast.makeText(context, "重新注册", Toast.LENGTH_SHORT).show();
                    RequestParams params = new RequestParams();
                    // A random UUID with its four dashes removed leaves 32 hex characters; one
                    // such value is used for the account and another for the password.
                    String account = ""+ UUID.randomUUID();
                    String password = ""+UUID.randomUUID();
                    account = account.replaceAll("-","");
                    password = password.replaceAll("-","");
                    params.put("account", account);
                    params.put("password", password);
                    params.put("nickName", objs[1]);
                    // Fixed profile defaults. birthYear is the current calendar year minus 18, so
                    // the birth date agrees with the age of 18 sent beside it.
                    params.put("gender", "f");
                    params.put("age", 18);
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR)-18;
                    params.put("birthYear", year);
                    params.put("birthMonth", 1);
                    params.put("birthDay", 1);
                    // Header, open id and token come from objs 2, 3 and 4, as ordered by the login
                    // step's failure handler.
                    params.put("header_url",objs[2]);
                    params.put("open_id", objs[3]);
                    params.put("type","wx");
                    params.put("token",objs[4]);
                    GMClient.getInstance().put(Constants.Urls.API.getURL() + "/users/registerPlatform", params, new JSONHandler<LoginProtocol>() {
                        @Override
                        public void onSuccess(LoginProtocol response) {
                            // Same outcome as a direct login: MineInfoStore is updated and the
                            // activity finishes.
                            MineInfoStore.getInstance().login(response.getData());
                            Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                            context.finish();
                        }
                        @Override
                        public void onFailture(ResponseProtocol response) {
                            // A failed registration only shows a toast, and the flow ends here.
                            Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();

                        }

                    });
                }
            }
        });
        tasks.execute();
    }
}

/*
 * Signs users in and up against the app's server, either with phone number and password or through
 * QQ, Weibo or WeChat authorization. Each third-party login is a SyncTask chain: the platform's
 * OAuth step, a profile fetch, a POST to /users/loginByPlatform, and a last step that turns an
 * "empty" server status into a "needRegister" failure carrying a RegisterUserInfo filled in from
 * the platform profile. Registration can first fetch an upload token and upload an avatar, putting
 * the returned key into the caller's params before the PUT. Successful logins and registrations
 * pass the returned data to MineInfoStore. Platform login callbacks are wrapped in LoginCallBack
 * so a failure without a message gets its text from Status, and activity results are forwarded
 * through paserAuth to the Weibo and QQ helpers.
 */
package com.dalmelia.zmgm.model.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.sina.weibo.openapi.UsersAPI;
import com.sina.weibo.openapi.models.User;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.http.upload.UpLoadCenter;
import com.dalmelia.zmgm.model.dto.RegisterUserInfo;
import com.dalmelia.zmgm.model.protocol.LoginProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.open.TencentOpenApi;
import com.dalmelia.zmgm.open.sina.SinaOpenApi;
import com.dalmelia.zmgm.utils.LogUtils;
import com.dalmelia.zmgm.utils.SyncTask;
import com.dalmelia.zmgm.utils.SysInfoUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService {

    /**
     * The single shared instance, created on the first getInstance call; the QQ fields below live
     * on it and so carry over from one login to the next.
     */
    private static LoginService loginService;

    private LoginService() {
    }

    public static LoginService getInstance() {
        if (loginService == null) {
            loginService = new LoginService();
        }
        return loginService;
    }

    /**
     * Last QQ openid and access token seen. They are only replaced by non-empty values, so a later
     * auth result that lacks them leaves the earlier values in place and those are sent on.
     */
    private String qqOpenId;
    private String qqToken;

    /**
     * QQ login in four chained steps: auth, profile, server login, then register-or-fail. Within
     * each step the indices read from objs match the array the previous step hands to next. Any
     * step that reports to cb without calling next ends the chain there.
     */
    public void loginQQ(final Activity activity, CallBack<LoginProtocol> rawCb) {
        // Wrapping the raw callback lets failures that carry only a Status name get a readable
        // message filled in before they reach the caller.
        final CallBack<LoginProtocol> cb = new LoginCallBack<>(rawCb);

        SyncTask tasks = new SyncTask();
        tasks.add(new SyncTask.Task() {

            @Override
            protected void run(Object... objs) {
                TencentOpenApi.auth(activity, new TencentOpenApi.TencentOpenLoginCallBack() {

                    @Override
                    public void onLoginSuccess(Object token) {
                        JSONObject result = (JSONObject) token;
                        String pf = null;
                        try {
                            // getString throws JSONException for a missing key, which skips the
                            // remaining reads in this block; pf then stays null and the stored QQ
                            // fields keep their earlier values.
                            String openid = result.getString("openid");
                            if (!TextUtils.isEmpty(openid)) {
                                qqOpenId = openid;
                            }
                            String a_Token = result.getString("access_token");
                            if (!TextUtils.isEmpty(a_Token)) {
                                qqToken = a_Token;
                            }
                            pf = result.getString("pf");
                            // log the auth result without the access token
                            JSONObject logged = new JSONObject(result.toString());
                            logged.remove("access_token");
                            LogUtils.i(logged.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Step output is [openid, token, pf]. It reads the instance fields, not
                        // the local values, so empty values fall back to the previous login's.
                        Object[] os = new Object[3];
                        os[0] = qqOpenId;
                        os[1] = qqToken;
                        os[2] = pf;
                        next(os);
                    }

                    @Override
                    public void onLoginFailture(UiError code) {
                        // Reporting to cb without calling next ends the chain, so no later step
                        // runs after a QQ auth failure or cancel.
                        cb.onFailture(ResponseProtocol.createErrorResponse(Status.qqFailed.name()));
                    }

                    @Override
                    public void onCancle() {
                        cb.onFailture(ResponseProtocol.createErrorResponse(Status.qqCancle.name()));
                    }
                });
            }
        });

        tasks.add(new SyncTask.Task() {

            @Override
            protected void run(final Object... objs) {
                // The profile request uses the QQ token held by the shared TencentOpenApi, which
                // the auth step above has just set up.
                UserInfo info = new UserInfo(activity, TencentOpenApi.getOpenApi().getQQToken());
                info.getUserInfo(new IUiListener() {

                    @Override
                    public void onComplete(Object o) {
                        String nickName = null;
                        String head_url = null;
                        try {
                            String gender = ((JSONObject) o).getString("gender");
                            // A gender of "男" stops the login here and reports the sinaErrorGender
                            // status, so the caller gets the same gender message that the Weibo
                            // flow uses.
                            if (gender.equals("男")) {
                                cb.onFailture(ResponseProtocol.createErrorResponse(Status.sinaErrorGender.name()));
                                return;
                            }
                            nickName = ((JSONObject) o).getString("nickname");
                            head_url = ((JSONObject) o).getString("figureurl_qq_2");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Step output is [openid, token, nickname, pf, avatarUrl]; pf moves from
                        // index 2 to index 3 here, which the server step reads as objs[3].
                        Object[] os = new Object[5];
                        os[0] = objs[0];
                        os[1] = objs[1];
                        os[2] = nickName;
                        os[3] = objs[2];
                        os[4] = head_url;
                        next(os);
                    }

                    @Override
                    public void onError(UiError uiError) {
                        cb.onFailture(ResponseProtocol.createErrorResponse(Status.qqError.name()));
                    }

                    @Override
                    public void onCancel() {
                        cb.onFailture(ResponseProtocol.createErrorResponse(Status.qqCancle.name()));
                    }
                });
            }
        });


        tasks.add(new SyncTask.Task() {

            @Override
            protected void run(final Object... objs) {
                RequestParams params = new RequestParams();
                params.put("open_id", (String) objs[0]);
                params.put("token", (String) objs[1]);
                params.put("pf", objs[3]);
                params.put("type", "qq");
                params.put("platform", "0");
                // platform is sent as a fixed "0" by every login and registration request in this
                // class; machineType comes from the device.
                params.put("machineType", SysInfoUtils.getPhoneType(UIUtils.getContext()));

                GMClient.getInstance().post(Constants.Urls.API.getURL() + "/users/loginByPlatform", params, new JSONHandler<LoginProtocol>() {

                    @Override
                    public void onSuccess(LoginProtocol response) {
                        cb.onSuccess(response);
                        // The caller's onSuccess runs before MineInfoStore records the login, so
                        // code in that callback runs before the store holds the new user data.
                        MineInfoStore.getInstance().login(response.getData());
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        // Any server failure moves on to the last step as [response, nickname,
                        // openid, token, pf, avatarUrl], so that step can prefill a registration.
                        Object[] os = new Object[6];
                        os[0] = response;
                        os[1] = objs[2];
                        os[2] = objs[0];
                        os[3] = objs[1];
                        os[4] = objs[3];
                        os[5] = objs[4];
                        next(os);
                    }
                });
            }
        });
        tasks.add(new SyncTask.Task() {

            @SuppressWarnings("unchecked")
            @Override
            protected void run(Object... objs) {

                // "empty" is the server status the last step treats as an unregistered platform
                // account; any other failure status is passed to the caller as is.
                if ("empty".equals(((ResponseProtocol<String>) objs[0]).getStatus())) {
                    RegisterUserInfo registerUserInfo = new RegisterUserInfo();
                    // String.valueOf turns a null profile value into the text "null"; for example,
                    // a profile read that failed gives a nickname of "null".
                    registerUserInfo.setHeader_url((String.valueOf(objs[5])));
                    registerUserInfo.setOpen_id(String.valueOf(objs[2]));
                    registerUserInfo.setToken(String.valueOf(objs[3]));
                    registerUserInfo.setPf(String.valueOf(objs[4]));
                    registerUserInfo.setType("qq");
                    // Gender is always "f" in the prefilled registration data, whatever the
                    // platform reported.
                    registerUserInfo.setGender("f");
                    registerUserInfo.setNickName(String.valueOf(objs[1]));

                    ResponseProtocol<RegisterUserInfo> responseProtocol = new ResponseProtocol<RegisterUserInfo>();
                    responseProtocol.setData(registerUserInfo);
                    // The "needRegister" status goes through onFailture with the prefilled
                    // RegisterUserInfo as data, so the caller can open a registration screen
                    // instead of showing an error.
                    responseProtocol.setStatus("needRegister");
                    cb.onFailture(responseProtocol);
                } else {
                    cb.onFailture((ResponseProtocol<LoginProtocol>) objs[0]);
                }
            }
        });

        // The chain is started first and onStart is reported afterwards; through LoginCallBack
        // that reaches the raw callback and then the base class.
        tasks.execute();
        cb.onStart();
    }

    //登陆微博平台
    public SinaOpenApi loginSina(final Activity activity, CallBack<LoginProtocol> rawCb) {
        // A new SinaOpenApi is made on each call and returned, so the caller can pass this same
        // object to paserAuth with the activity result.
        final SinaOpenApi sinaOpenApi = new SinaOpenApi(activity);
        final CallBack<LoginProtocol> cb = new LoginCallBack<>(rawCb);

        SyncTask tasks = new SyncTask();
        tasks.add(new SyncTask.Task() {

            @Override
            protected void run(Object... objs) {
                sinaOpenApi.auth(new SinaOpenApi.SinaOpenLoginCallBack() {

                    @Override
                    public void onLoginSuccess(Oauth2AccessToken token) {
                        // Step output is [accessToken]; later steps read the uid and token from
                        // it.
                        Object[] os = new Object[1];
                        os[0] = token;
                        next(os);
                    }

                    @Override
                    public void onLoginFailture(String code) {
                        cb.onFailture(ResponseProtocol.createErrorResponse(Status.sinaFailed.name()));
                    }

                    @Override
                    public void onLoginErrorGender() {
                        // The Weibo helper reports gender rejection on its own callback, which
                        // maps to sinaErrorGender here.
                        cb.onFailture(ResponseProtocol.createErrorResponse(Status.sinaErrorGender.name()));
                    }

                    @Override
                    public void onCancle() {
                        cb.onFailture(ResponseProtocol.createErrorResponse(Status.sinaCancle.name()));
                    }
                });
            }
        });

        tasks.add(new SyncTask.Task() {

            @Override
            protected void run(final Object... objs) {
                UsersAPI usersAPI = new UsersAPI((Oauth2AccessToken) objs[0]);
                // The Weibo uid is parsed as a long for the users API; a uid that is not a number
                // throws NumberFormatException before any request is made.
                long uid = Long.parseLong(((Oauth2AccessToken) objs[0]).getUid());
                usersAPI.show(uid, new RequestListener() {
                    @Override
                    public void onComplete(String s) {
                        // An empty response body calls neither next nor cb, so the chain ends with
                        // no result reported.
                        if (!TextUtils.isEmpty(s)) {
                            User user = User.parse(s);
                            // Step output is [accessToken, User].
                            Object[] os = new Object[2];
                            os[0] = objs[0];
                            os[1] = user;
                            next(os);
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        cb.onFailture(ResponseProtocol.createErrorResponse(Status.sinaError.name()));
                    }
                });
            }
        });

        tasks.add(new SyncTask.Task() {

            @Override
            protected void run(final Object... objs) {
                RequestParams params = new RequestParams();
                params.put("open_id", ((Oauth2AccessToken) objs[0]).getUid());
                params.put("token", ((Oauth2AccessToken) objs[0]).getToken());
                params.put("type", "sina");
                params.put("platform", "0");
                params.put("machineType", SysInfoUtils.getPhoneType(UIUtils.getContext()));

                GMClient.getInstance().post(Constants.Urls.API.getURL() + "/users/loginByPlatform", params, new JSONHandler<LoginProtocol>() {

                    @Override
                    public void onSuccess(LoginProtocol response) {
                        cb.onSuccess(response);
                        MineInfoStore.getInstance().login(response.getData());
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        // Server failure passes [response, accessToken, User] to the last step.
                        Object[] os = new Object[3];
                        os[0] = response;
                        os[1] = objs[0];
                        os[2] = objs[1];
                        next(os);
                    }
                });
            }
        });
        tasks.add(new SyncTask.Task() {

            @SuppressWarnings("unchecked")
            @Override
            protected void run(Object... objs) {

                if ("empty".equals(((ResponseProtocol<String>) objs[0]).getStatus())) {
                    RegisterUserInfo registerUserInfo = new RegisterUserInfo();
                    // The Weibo profile image URL and screen name fill the avatar and nickname of
                    // the registration data.
                    registerUserInfo.setHeader_url(((User) (objs[2])).profile_image_url);//头像地址
                    registerUserInfo.setOpen_id(((Oauth2AccessToken) objs[1]).getUid());
                    registerUserInfo.setToken(((Oauth2AccessToken) objs[1]).getToken());
                    registerUserInfo.setType("sina");
                    registerUserInfo.setGender("f");
                    registerUserInfo.setNickName(((User) (objs[2])).name);
                    ResponseProtocol<RegisterUserInfo> responseProtocol = new ResponseProtocol<RegisterUserInfo>();
                    responseProtocol.setData(registerUserInfo);
                    responseProtocol.setStatus("needRegister");
                    cb.onFailture(responseProtocol);
                } else {
                    // Non-"empty" failures are passed on as they came from the server.
                    cb.onFailture((LoginProtocol) objs[0]);
                }
            }
        });

        tasks.execute();
        cb.onStart();

        return sinaOpenApi;
    }

    /**
     * WeChat login through the Umeng social controller, in the same four-step shape as the QQ and
     * Weibo logins.
     */
    public void loginWeixin(final Activity activity, CallBack<LoginProtocol> rawCb) {
        final CallBack<LoginProtocol> cb = new LoginCallBack<>(rawCb);

        SyncTask tasks = new SyncTask();
        // The same controller object is used for both the OAuth verify step and the profile step,
        // which the closures share.
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

        tasks.add(new SyncTask.Task() {

            @Override
            protected void run(final Object... objs) {
                mController.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {

                    @Override
                    public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onError(SocializeException e, com.umeng.socialize.bean.SHARE_MEDIA platform) {
                        cb.onFailture(ResponseProtocol.createErrorResponse(Status.WEIXIN_ERR.name()));
                    }

                    @Override
                    public void onComplete(Bundle value, com.umeng.socialize.bean.SHARE_MEDIA platform) {
                        // Step output is [accessToken]; a Bundle without "access_token" gives
                        // null, which is still passed on.
                        String token = value.getString("access_token");
                        Object[] os = new Object[1];
                        os[0] = token;
                        next(os);
                    }

                    @Override
                    public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
                        cb.onFailture(ResponseProtocol.createErrorResponse(Status.WEIXIN_CANCLE.name()));
                    }

                });
            }
        });

        tasks.add(new SyncTask.Task() {

            @Override
            protected void run(final Object... objs) {
                final String token = (String) objs[0];
                mController.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener() {

                    @Override

                    public void onStart() {

                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Only status 200 with a non-null info map goes forward; anything else is
                        // reported as WEIXIN_ERR.
                        if (status == 200 && info != null) {
                            String uid = info.get("openid").toString();
                            String nickName = info.get("nickname").toString();
                            // The avatar URL is cast rather than converted with toString, so a
                            // missing value stays null, while openid and nickname are converted to
                            // text.
                            String headImgUrl = (String) info.get("headimgurl");

                            // Step output is [openid, nickname, avatarUrl, accessToken].
                            Object[] os = new Object[4];
                            os[0] = uid;
                            os[1] = nickName;
                            os[2] = headImgUrl;
                            os[3] = token;
                            next(os);
                        } else {
                            cb.onFailture(ResponseProtocol.createErrorResponse(Status.WEIXIN_ERR.name()));
                        }
                    }

                });
            }

        });
        tasks.add(new SyncTask.Task() {

            @SuppressWarnings("unchecked")
            @Override
            protected void run(final Object... objs) {
                final String uid = (String) objs[0];
                final String token = (String) objs[3];
                final String image_url = (String) objs[2];
                final String nickName = (String) objs[1];

                RequestParams params = new RequestParams();
                params.put("open_id", uid);
                params.put("token", token);
                params.put("type", "wx");
                params.put("platform", "0");
                // The machine type here is read from the activity, not from UIUtils.getContext as
                // in the other requests.
                params.put("machineType", SysInfoUtils.getPhoneType(activity));

                GMClient.getInstance().post(Constants.Urls.API.getURL() + "/users/loginByPlatform", params, new JSONHandler<LoginProtocol>() {

                    @Override
                    public void onSuccess(LoginProtocol response) {
                        cb.onSuccess(response);
                        MineInfoStore.getInstance().login(response.getData());
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        //是否登陆过
                        Object[] os = new Object[5];
                        os[0] = response;
                        os[1] = uid;
                        os[2] = token;
                        os[3] = image_url;
                        os[4] = nickName;
                        next(os);
                    }
                });
            }
        });
        tasks.add(new SyncTask.Task() {

            @SuppressWarnings("unchecked")
            @Override
            protected void run(Object... objs) {
                final String uid = (String) objs[1];
                final String token = (String) objs[2];
                final String imageUrl = (String) objs[3];
                final String nickName = (String) objs[4];
                //判断是否为未注册错误
                if ("empty".equals(((ResponseProtocol<String>) objs[0]).getStatus())) {
                    RegisterUserInfo registerUserInfo = new RegisterUserInfo();
                    registerUserInfo.setHeader_url(imageUrl);//头像地址
                    registerUserInfo.setOpen_id(uid);
                    registerUserInfo.setToken(token);
                    registerUserInfo.setType("wx");
                    registerUserInfo.setGender("f");
                    registerUserInfo.setNickName(nickName);
                    ResponseProtocol<RegisterUserInfo> responseProtocol = new ResponseProtocol<RegisterUserInfo>();
                    responseProtocol.setData(registerUserInfo);
                    responseProtocol.setStatus("needRegister");
                    cb.onFailture(responseProtocol);
                } else {
                    cb.onFailture((LoginProtocol) objs[0]);
                }
            }
        });

        tasks.execute();
        cb.onStart();
    }

    /**
     * Phone and password login in one request. The caller's callback is used unwrapped, so
     * failures keep the server's message as is and onStart is not called here.
     */
    public void login(String phoneNum, String password, CallBack<LoginProtocol> cb) {
        RequestParams params = new RequestParams();
        params.put("phonenum", phoneNum);
        params.put("password", password);
        params.put("platform", "0");
        params.put("machineType", SysInfoUtils.getPhoneType(UIUtils.getContext()));
        GMClient.getInstance().post(Constants.Urls.API.getURL() + "/users/login/", params, new JSONHandler<LoginProtocol>() {

            @Override
            public void onSuccess(LoginProtocol response) {
                cb.onSuccess(response);
                // As in the platform logins, the caller hears of success before MineInfoStore
                // records the login.
                MineInfoStore.getInstance().login(response.getData());
            }


            @Override
            public void onFailture(ResponseProtocol response) {
                cb.onFailture(response);
            }
        });
    }

    //第三方平台账号注册
    public void registerPlatform(final RequestParams params, final String headIconPath, final CallBack<LoginProtocol> cb) {
        // Registration for a platform account; params is expected to hold the fields from the
        // needRegister data, and headIconPath is an optional local avatar file.
        SyncTask tasks = new SyncTask();
        // With no avatar path, the two upload steps are skipped and the chain holds only the PUT
        // below, which then runs first.
        if (!TextUtils.isEmpty(headIconPath)) {
            tasks.add(new SyncTask.Task() {

                @Override
                protected void run(final Object... objs) {
                    GMClient.getInstance().get(Constants.Urls.API.getURL() + "/users/getRegisterUploadtoken/", new JSONHandler<ResponseProtocol>() {

                        @Override
                        public void onSuccess(ResponseProtocol response) {
                            // The upload token is read from the response data as a fastjson object
                            // under "token".
                            String uploadToken = ((com.alibaba.fastjson.JSONObject) response.getData()).getString("token");
                            Object[] os = new Object[1];
                            os[0] = uploadToken;
                            next(os);
                        }

                        @Override
                        public void onFailture(ResponseProtocol response) {
                            // A failed token fetch reports a generic "failed" response and ends
                            // the chain before any upload or registration.
                            cb.onFailture(LoginProtocol.createErrorResponse("failed"));
                        }
                    });
                }

            });

            tasks.add(new SyncTask.Task() {

                @Override
                protected void run(Object... objs) {
                    String uploadToken = (String) objs[0];
                    // The loading broadcast goes out only once the token is in hand, just before
                    // the upload starts.
                    UIUtils.sendBrocast(Constants.BroCast_START_LOADING_ACTIVITY);
                    UpLoadCenter.startUploadMission(uploadToken, headIconPath, new UpLoadCenter.UpLoadCallBack() {

                        @Override
                        public void onSuccess(ArrayList<String> keyList) {
                            // Only the first returned key is used as the avatar, since a single
                            // file is uploaded.
                            String key = keyList.get(0);
                            // This adds header_url to the caller's own params object, so it stays
                            // on that object after this call returns.
                            params.put("header_url", key);
                            // The final step reads nothing from objs, so an empty array is passed
                            // on.
                            Object[] os = new Object[0];
                            next(os);
                        }

                        @Override
                        public void onFailed() {
                            cb.onFailture(LoginProtocol.createErrorResponse("failed"));
                        }

                        @Override
                        public void onProgress(int total, int current) {

                        }
                    });
                }
            });
        }

        // The registration request is always the last step and runs whether or not an avatar was
        // uploaded.
        tasks.add(new SyncTask.Task() {

            @Override
            protected void run(Object... objs) {
                GMClient.getInstance().put(Constants.Urls.API.getURL() + "/users/registerPlatform", params, new JSONHandler<LoginProtocol>() {

                    @Override
                    public void onSuccess(LoginProtocol response) {
                        // Here MineInfoStore records the new user before the caller's onSuccess
                        // runs, the reverse of the login methods.
                        MineInfoStore.getInstance().login(response.getData());
                        cb.onSuccess(response);
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        cb.onFailture(response);
                    }
                });
            }
        });
        tasks.execute();
    }



    /**
     * Phone registration with the same optional avatar upload as registerPlatform, ending in a PUT
     * to /users/register.
     */
    public void register(final RequestParams params, final String headIconPath, final CallBack<LoginProtocol> cb) {
        SyncTask tasks = new SyncTask();
        if (!TextUtils.isEmpty(headIconPath)) {
            tasks.add(new SyncTask.Task() {

                @Override
                protected void run(final Object... objs) {
                    GMClient.getInstance().get(Constants.Urls.API.getURL() + "/users/getRegisterUploadtoken/", new JSONHandler<ResponseProtocol>() {

                        @Override
                        public void onSuccess(ResponseProtocol response) {
                            String uploadToken = ((com.alibaba.fastjson.JSONObject) response.getData()).getString("token");
                            Object[] os = new Object[1];
                            os[0] = uploadToken;
                            next(os);
                        }

                        @Override
                        public void onFailture(ResponseProtocol response) {
                            cb.onFailture(LoginProtocol.createErrorResponse("failed"));
                        }
                    });
                }

            });

            tasks.add(new SyncTask.Task() {

                @Override
                protected void run(Object... objs) {
                    String uploadToken = (String) objs[0];
                    UIUtils.sendBrocast(Constants.BroCast_START_LOADING_ACTIVITY);
                    UpLoadCenter.startUploadMission(uploadToken, headIconPath, new UpLoadCenter.UpLoadCallBack() {

                        @Override
                        public void onSuccess(ArrayList<String> keyList) {
                            String key = keyList.get(0);
                            // As in registerPlatform, the uploaded key is written into the
                            // caller's params object.
                            params.put("header_url", key);
                            Object[] os = new Object[0];
                            next(os);
                        }

                        @Override
                        public void onFailed() {
                            cb.onFailture(LoginProtocol.createErrorResponse("failed"));
                        }

                        @Override
                        public void onProgress(int total, int current) {

                        }
                    });
                }
            });
        }

        tasks.add(new SyncTask.Task() {

            @Override
            protected void run(Object... objs) {
                GMClient.getInstance().put(Constants.Urls.API.getURL() + "/users/register", params, new JSONHandler<LoginProtocol>() {

                    @Override
                    public void onSuccess(LoginProtocol response) {
                        // The new user is stored before the caller is told of success.
                        MineInfoStore.getInstance().login(response.getData());
                        cb.onSuccess(response);
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        cb.onFailture(response);
                    }
                });
            }
        });
        tasks.execute();
    }

    //用来校验一个手机号是否被注册过的
    public void checkPhoneNumOnly(RequestParams params, CallBack<ResponseProtocol> cb) {
        // Asks the server whether the phone number in params is already registered; both outcomes
        // go straight to the caller.
        GMClient.getInstance().get(Constants.Urls.API.getURL() + "/users/check", params, new JSONHandler<ResponseProtocol>() {

            @Override
            public void onSuccess(ResponseProtocol response) {
                cb.onSuccess(response);
            }


            @Override
            public void onFailture(ResponseProtocol response) {
                cb.onFailture(response);
            }
        });
    }

    /**
     * 注册时校验手机验证码是否正确
     */
    public void checkCaptcha(RequestParams params, CallBack<ResponseProtocol> cb) {
        // Sends the registration SMS code in params for the server to check; the result is
        // forwarded without change.
        GMClient.getInstance().post(Constants.Urls.API.getURL() + "/users/registerCaptcha", params, new JSONHandler<ResponseProtocol>() {

            @Override
            public void onSuccess(ResponseProtocol response) {
                cb.onSuccess(response);
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                cb.onFailture(response);
            }
        });
    }

    /**
     * Forwards one activity result to both the Weibo and the QQ handlers; each one decides from
     * the request code whether it applies.
     */
    public void paserAuth(int requestCode, int resultCode, Intent data, SinaOpenApi sinaOpenApi) {
        paserSinaAuth(requestCode, resultCode, data, sinaOpenApi);
        paserQQAuth(requestCode, resultCode, data);
    }

    /**
     * A null SinaOpenApi, for example when loginSina was never called, skips the Weibo handling.
     */
    public void paserSinaAuth(int requestCode, int resultCode, Intent data, SinaOpenApi sinaOpenApi) {
        if (sinaOpenApi != null) {
            sinaOpenApi.paserAuth(requestCode, resultCode, data);
        }
    }

    /**
     * QQ auth state is held by the static TencentOpenApi, so no instance has to be passed in.
     */
    private void paserQQAuth(int requestCode, int resultCode, Intent data) {
        TencentOpenApi.paserauth(requestCode, resultCode, data);
    }

    /**
     * Decorates a caller's callback for the platform logins: start and success are forwarded, and
     * failures get a message from Status when they have none.
     */
    public class LoginCallBack<T extends ResponseProtocol> extends CallBack<T> {

        /**
         * Raw type, so any CallBack can be wrapped whatever its response type.
         */
        CallBack rawCb;

        public LoginCallBack(CallBack rawCb) {
            this.rawCb = rawCb;
        }

        /**
         * The raw callback is told first, then the base class handles its own onStart.
         */
        public void onStart() {
            rawCb.onStart();
            super.onStart();
        }

        /**
         * Success is forwarded only; the base class onSuccess is not called.
         */
        public void onSuccess(T response) {
            rawCb.onSuccess(response);
        }

        /**
         * Takes any ResponseProtocol rather than T, so the needRegister response carrying a
         * RegisterUserInfo can pass through.
         */
        public void onFailture(ResponseProtocol response) {
            // Only an empty message is replaced; a server message is kept. For example, a qqCancle
            // error with no msg gets the QQ cancel text.
            if (TextUtils.isEmpty(response.getMsg()))
                response.setMsg(Status.getFailedMsg(response.getStatus()));
            rawCb.onFailture(response);
        }
    }

    /**
     * Failure status names for the platform logins; name() of each is the status string the error
     * responses carry and getFailedMsg reads.
     */
    public enum Status {
        qqFailed, qqCancle, qqError,

        sinaFailed, sinaCancle, sinaErrorGender, sinaError,

        WEIXIN_ERR, WEIXIN_CANCLE;

        /**
         * Maps a status string to its message by comparing it with each constant's name in turn; a
         * null status matches no constant.
         */
        static String getFailedMsg(String status) {
            // Any status not listed here, such as needRegister or a status from the server, gets
            // this default message.
            String msg = "服务器异常";
            if (qqCancle.name().equals(status)) {
                msg = "已停止继续获取QQ授权";
            } else if (qqFailed.name().equals(status)) {
                msg = "QQ平台授权失败";
            } else if (qqError.name().equals(status)) {
                msg = "QQ平台授权错误";
            } else if (sinaCancle.name().equals(status)) {
                msg = "已停止继续获取微博授权";
            } else if (sinaError.name().equals(status)) {
                msg = "微博平台授权错误";
            } else if (sinaErrorGender.name().equals(status)) {
                // Used for both QQ and Weibo gender rejection, since the QQ step reports
                // sinaErrorGender.
                msg = "最美闺蜜暂时不支持男闺蜜登录，男闺蜜请移步~";
            } else if (sinaFailed.name().equals(status)) {
                msg = "微博平台授权失败";
            } else if (WEIXIN_ERR.name().equals(status)) {
                msg = "微信平台授权失败";
            } else if (WEIXIN_CANCLE.name().equals(status)) {
                msg = "微信平台授权取消";
            }
            return msg;
        }
    }
}

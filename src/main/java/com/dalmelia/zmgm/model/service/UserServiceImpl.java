/*
 * Implements UserService over the app's HTTP API through the shared GMClient, passing each
 * response straight to the caller's CallBack. The own profile is kept as JSON under key "user" in
 * the "user_info" shared preferences, and login state is read from GMClient's shared cookie store,
 * so toLoaclData, getMineInfoFromLocalData, isLogined and clear act on the same two stores.
 * updateUserInfo chains asynchronous steps with SyncTask: each step starts the next by calling
 * next, and the values it passes arrive as objs in the following step.
 */
package com.dalmelia.zmgm.model.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.http.upload.UpLoadCenter;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.dto.UpdateUserInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.LoginProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.model.protocol.UsersProtocol;
import com.dalmelia.zmgm.open.TencentOpenApi;
import com.dalmelia.zmgm.open.sina.SinaOpenApi;
import com.dalmelia.zmgm.utils.SyncTask;
import com.dalmelia.zmgm.utils.SysInfoUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class UserServiceImpl implements UserService {

    @Override
    public void refreshLogin(final CallBack<LoginProtocol> cb) {
        // platform is fixed at 0 and machineType comes from the device's phone type. cb is used
        // without a null check, and its onFinish runs before the handler's own.
        GMClient.getInstance().get(Constants.Urls.API.getURL() + "/users/refresh?platform=0&machineType=" + SysInfoUtils.getPhoneType(UIUtils.getContext()), new JSONHandler<LoginProtocol>() {

            @Override
            public void onSuccess(LoginProtocol response) {
                cb.onSuccess(response);
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                cb.onFailture(response);
            }

            @Override
            public void onFinish() {
                cb.onFinish();
                super.onFinish();
            }
        });
    }

    // With a new head icon: fetch an upload token, upload the image, then post the user info
    @Override
    public void updateUserInfo(final UpdateUserInfo userInfo, final String headIconPath, final CallBack<UserProtocol> cb) {
        // Steps run in the order they are added. A step that never calls next ends the chain,
        // which is how an upload failure stops the final post.
        SyncTask tasks = new SyncTask();
        // With a null or empty path, both upload steps are skipped and only the post step runs,
        // sending userInfo unchanged.
        if (!TextUtils.isEmpty(headIconPath)) {
            tasks.add(new SyncTask.Task() {
                @Override
                protected void run(Object... objs) {
                    GMClient.getInstance().get(Constants.Urls.API.getURL() + "/users/getuploadtoken/", new JSONHandler<ResponseProtocol>() {

                        @Override
                        public void onSuccess(ResponseProtocol response) {
                            // The token is read from the "token" field of the response data and
                            // becomes objs[0] of the upload step.
                            String uploadToken = ((JSONObject) response.getData()).getString("token");
                            next(uploadToken);
                        }

                        @Override
                        public void onFailture(ResponseProtocol response) {
                            cb.onFailture(UserProtocol.createErrorResponse("failed"));
                        }
                    });
                }
            });

            tasks.add(new SyncTask.Task() {
                @Override
                protected void run(Object... objs) {
                    String uploadToken = (String) objs[0];
                    // The loading broadcast goes out only after the token has arrived, just before
                    // the upload starts.
                    UIUtils.sendBrocast(Constants.BroCast_START_LOADING_ACTIVITY);
                    UpLoadCenter.startUploadMission(uploadToken, headIconPath, new UpLoadCenter.UpLoadCallBack() {
                        @Override
                        public void onProgress(int total, int current) {

                        }

                        @Override
                        public void onSuccess(ArrayList<String> keyList) {
                            // Only the first uploaded key is kept. It must be set on userInfo
                            // before next, because the post step serializes userInfo when it runs.
                            String key = keyList.get(0);
                            userInfo.setHeader_url(key);
                            next();
                        }

                        @Override
                        public void onFailed() {
                            // The error goes to cb and next is not called, so the profile is not
                            // posted.
                            cb.onFailture(UserProtocol.createErrorResponse("failed"));

                        }
                    });
                }
            });
        }

        tasks.add(new SyncTask.Task() {
            @Override
            protected void run(Object... objs) {

                RequestParams params = new RequestParams();
                // The whole userInfo object is serialized to JSON and sent as one "userInfo" form
                // field.
                String content = JSON.toJSON(userInfo).toString();
                params.put("userInfo", content);
                GMClient.getInstance().post(Constants.Urls.API.getURL() + "/users/", params, new JSONHandler<UserProtocol>() {
                    @Override
                    public void onSuccess(UserProtocol response) {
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


    @Override
    public UserInfo getMineInfoFromLocalData() {
        if (UIUtils.getContext().getSharedPreferences("user_info", 0) != null) {
            String userInfo = UIUtils.getContext().getSharedPreferences("user_info", 0).getString("user", "");
            // An empty stored string means no signed-in user, so the cookies are cleared too and
            // isLogined then returns false; null is returned in that case.
            if(!TextUtils.isEmpty(userInfo)){
                return JSONObject.parseObject(userInfo, UserInfo.class);
            }else{
                GMClient.cookieStore.clear();
            }
        }
        return null;
    }

    @Override
    public boolean isLogined() {
        boolean b = false;
        // Returns true as soon as a cookie named connect.sid is present; neither the cookie's
        // expiry nor the server's session is checked.
        List<Cookie> cookieList = GMClient.cookieStore.getCookies();
        for (Cookie cookie : cookieList) {
            if ("connect.sid".equals(cookie.getName())) {
                b = true;
                break;
            }
        }
        return b;
    }

    public void toLoaclData(UserInfo mine) {
        // A null profile is ignored and leaves the stored one in place; commit writes
        // synchronously.
        if (mine != null) {
            String userInfo = JSONObject.toJSONString(mine);
            UIUtils.getContext().getSharedPreferences("user_info", 0).edit().putString("user", userInfo).commit();
        }
    }

    public void getJoin(final CallBack<BlogsListProtocol> cb) {
        GMClient.getInstance().get(Constants.Urls.API.getURL() + "/join/", new JSONHandler<BlogsListProtocol>() {

            @Override
            public void onSuccess(BlogsListProtocol response) {
                cb.onSuccess(response);
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                cb.onFailture(response);
            }
        });

    }

    public void clear() {
        // Writes an empty string rather than removing the key, which getMineInfoFromLocalData
        // reads as signed out. It then resets the follow store, logs out of Sina and Tencent for
        // the foreground activity, and drops all cookies.
        UIUtils.getContext().getSharedPreferences("user_info", 0).edit().putString("user", "").commit();
        MineFollowStore.getInstance().clear();
        new SinaOpenApi(UIUtils.getForegroundActivity()).Logout();
        new TencentOpenApi().logOut(UIUtils.getForegroundActivity());
        GMClient.cookieStore.clear();

    }

    @Override
    public RequestHandle getUserInfoById(String id, final CallBack<UserProtocol> cb) {
        RequestParams params = new RequestParams();
        // The id travels as the user_id query parameter of GET /users/.
        params.put("user_id", id);
        return GMClient.getInstance().get(Constants.Urls.API.getURL() + "/users/", params,
                new JSONHandler<UserProtocol>() {

                    @Override
                    public void onSuccess(UserProtocol response) {
                                    cb.onSuccess(response);
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        cb.onFailture(response);
                    }
                });

    }

    public void getSearchedUser(String text, final CallBack<UsersProtocol> cb) {
        RequestParams params = new RequestParams();
        // The search text is sent as the text query parameter, and cb receives the response
        // unchanged.
        params.put("text", text);
        GMClient.getInstance().get(Constants.Urls.API.getURL() + "/users/search/", params,
                new JSONHandler<UsersProtocol>() {

                    @Override
                    public void onSuccess(UsersProtocol response) {
                        cb.onSuccess(response);
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        cb.onFailture(response);
                    }
                });

    }

}

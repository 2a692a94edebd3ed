/*
 * Handles Weibo login, friend lookup, invitations and logout through the Weibo SDK. auth starts
 * SSO, and the hosting activity forwards activity results to paserAuth. AuthListener turns the
 * returned bundle into a token, and handleResponse fetches the user's profile. mUserInfoListener
 * then accepts only users whose gender is "f", storing the token and reporting success; otherwise
 * it signs the user out through logoutSina, which reports onLoginErrorGender. The token, login
 * callback and SSO handler are static and shared by every instance, while each instance keeps its
 * own activity for token storage.
 */
package com.dalmelia.zmgm.open.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.openapi.InviteAPI;
import com.sina.weibo.openapi.LogoutAPI;
import com.sina.weibo.openapi.UsersAPI;
import com.sina.weibo.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.openapi.models.User;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.dalmelia.zmgm.Config;
import com.dalmelia.zmgm.http.upload.UpLoadCenter;
import com.dalmelia.zmgm.model.domain.OpenFriends;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SinaOpenApi {
    /**
     * Static, so the latest auth call across all instances owns the listener.
     */
    private static AuthListener m_listener;
    /**
     * Shared by all instances, so the latest auth caller receives every later outcome, including
     * the gender rejection reported from logoutSina.
     */
    private static SinaOpenLoginCallBack loginCallBack;
    /**
     * Set by auth, AuthListener or logoutSina, and read by handleResponse, share and
     * mUserInfoListener.
     */
    private static Oauth2AccessToken mAccessToken;
    /** 微博 Web 授权接口类，提供登录等功能  */
    private static WeiboAuth weiboAuth=null;
    private static final String REDIRECT_URL="http://sns.whalecloud.com/sina2/callback";
    private static final String APP_KEY=Config.getConfig(Config.ConfigKey.SINA_APP_KEY);
    private static final String SCOPE="email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write,follow_app_official_microblog ";
    private static SsoHandler mSsoHandler;
    private Activity mActivity;
    /** 登陆认证对应的 listener 的response*/
    public interface SinaOpenLoginCallBack{
        void onLoginSuccess(Oauth2AccessToken token);
        void onLoginFailture(String errorcode);
        void onCancle();
        /**
         * Called only after a logout completes because the profile gender was not "f".
         */
        void onLoginErrorGender();
    }
    public interface SinaGetFriendsCallBack{
        void onSucceed(List<OpenFriends> list);
        void onFailed();

    }
    public SinaOpenApi(Activity activity){
        mActivity=activity;
    }


    /**
     * Reads the stored token rather than the static one, so it works only after a token has been
     * written, for example by a successful login. count and cursor pass straight to the friends
     * call for paging.
     */
    public static void getFriends(Context context,final SinaGetFriendsCallBack callBack,int count,int cursor){

        FriendshipsAPI friendshipsAPI=new FriendshipsAPI(AccessTokenKeeper.readAccessToken(context));

        friendshipsAPI.friends(Long.valueOf(AccessTokenKeeper.readAccessToken(context).getUid()), count, cursor, false, new RequestListener() {
            @Override
            public void onComplete(String s) {
                // Each entry of "users" becomes an OpenFriends built from name, id, gender and
                // profile image URL, in response order.
                JSONObject object=JSONObject.parseObject(s);
                JSONArray array=object.getJSONArray("users");
                List<OpenFriends> friendsList=new ArrayList<OpenFriends>();
                for(int i=0;i<array.size();i++){
                    JSONObject jsonObject=array.getJSONObject(i);
                    OpenFriends friend= new OpenFriends(jsonObject.getString("name"), jsonObject.getString("id"), jsonObject.getString("gender"),jsonObject.getString("profile_image_url"));
                    friendsList.add(friend);
                }
                callBack.onSucceed(friendsList);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                e.printStackTrace();
                callBack.onFailed();
            }
        });
    }


    public static String getAppKey(){
        return APP_KEY;
    }
    /**
     * Checks the stored token, not the in-memory one.
     */
    public static boolean canUse(Context context){
        return  AccessTokenKeeper.readAccessToken(context).isSessionValid();
    }
    /**
     * 授权回调监听器，用于处理 SSO 授权回调。
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public  void onComplete(Bundle values) {
            Log.d("SinaAuth","onComplete");
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid token ends the login with the bundle's "code" value, which can be null.
            if (mAccessToken.isSessionValid()) {
                Log.d("SinaAuth","onSucc");
                // A valid token is not stored yet; it is written only after the profile check
                // passes.
                handleResponse(mAccessToken);
            } else {
                Log.d("SinaAuth","onFailture");
                String code = values.getString("code");
                loginCallBack.onLoginFailture(code);
            }
        }
        @Override
        public void onCancel() {
            Log.d("SinaAuth","onCancel");
            loginCallBack.onCancle();
        }
        @Override
        public void onWeiboException(WeiboException e) {
            Log.d("SinaAuth","onWeiboException");
            loginCallBack.onLoginFailture(e.getMessage());
        }
    }

    public void auth(SinaOpenLoginCallBack callback){
        loginCallBack=callback;
        // The stored token is cleared before it is read back, so the check below sees that cleared
        // state rather than an earlier login.
        AccessTokenKeeper.clear(mActivity);
        mAccessToken=AccessTokenKeeper.readAccessToken(mActivity);
        if(mAccessToken.isSessionValid()){
            loginCallBack.onLoginSuccess(mAccessToken);
        }else {
            // A new listener is created on each call. It is an inner class, so it reaches this
            // instance's handleResponse and, through it, the instance's activity.
            m_listener=new AuthListener();
            weiboAuth=new WeiboAuth(mActivity,APP_KEY,REDIRECT_URL,SCOPE );
            mSsoHandler=new SsoHandler(mActivity,weiboAuth);
            mSsoHandler.authorize(m_listener);
        }
    }

    public void paserAuth(int requestCode,int resultCode,Intent data){
        // Does nothing unless auth has created the SSO handler.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    /**
     * 微博邀请好友接口示例。
     *
     */
    public void share(){
        org.json.JSONObject sendObj = new org.json.JSONObject();
        try {
            sendObj.put("text", "这个游戏太好玩了，加入一起玩吧");
            sendObj.put("url", "http://app.sina.com.cn/appdetail.php?appID=770915");
            sendObj.put("invite_logo", "http://hubimage.com2us.com/hubweb/contents/123_499.jpg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        long uids = Long.parseLong(mAccessToken.getUid());

    }

    public void Logout(){
        // Exceptions thrown while starting the request end the call silently.
        try{
            new LogoutAPI(AccessTokenKeeper.readAccessToken(mActivity)).logout(new RequestListener() {
                @Override
                public void onWeiboException(WeiboException arg0) {
                }

                @Override
                public void onComplete(String json) {
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            String result = new org.json.JSONObject(json).getString("result");
                            // Only a "true" result clears the stored token; any other reply leaves
                            // it in place.
                            if ("true".equalsIgnoreCase(result)) {
                                AccessTokenKeeper.clear(mActivity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception e){

        }
    }
    public void logoutSina(){
        // Falls back to the stored token when no login in this process has set one.
        if(mAccessToken==null){
            mAccessToken=AccessTokenKeeper.readAccessToken(mActivity);
        }
        new LogoutAPI(mAccessToken).logout(new RequestListener() {
            @Override
            public void onWeiboException(WeiboException arg0) {
                arg0.printStackTrace();
            }

            @Override
            public void onComplete(String json) {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        String result = new org.json.JSONObject(json).getString("result");
                        if ("true".equalsIgnoreCase(result)) {
                            AccessTokenKeeper.clear(mActivity);
                            // The gender rejection is reported only after the server confirms the
                            // logout; a logout that does not return "true" reports nothing to the
                            // callback.
                            loginCallBack.onLoginErrorGender();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private RequestListener mUserInfoListener=new RequestListener(){
        @Override
        public void onComplete(String response) {
            // 调用 User#parse 将JSON串解析成User对象
            Log.d("SinaAuth",response);
            // An empty response ends the flow without any callback.
            if (!TextUtils.isEmpty(response)) {
                User user = User.parse(response);
                // Only a gender of exactly "f" is accepted; any other value, such as "m", signs
                // the user out.
                if(!user.gender.equals("f")){
                    Log.d("SinaAuth","logoutSina");
                    logoutSina();
                }else{
                    Log.d("SinaAuth","loginsucc");
                    // The token is stored only here, so a rejected user leaves nothing stored.
                    AccessTokenKeeper.writeAccessToken(mActivity, mAccessToken);
                    loginCallBack.onLoginSuccess(mAccessToken);
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException exception) {
            Log.d("SinaAuth","userinfo WeiboException");
            exception.printStackTrace();
            loginCallBack.onLoginFailture(exception.getMessage());
        }
    };

    private void handleResponse(Oauth2AccessToken accessToken) {
        // Uses the static token rather than the argument; on the AuthListener path both hold the
        // same token.
        UsersAPI usersAPI = new UsersAPI(mAccessToken);
        long uid = Long.parseLong(mAccessToken.getUid());

        usersAPI.show(uid, mUserInfoListener);
    }



    /**
     * Sends one invite per friend, each carrying the same payload built once.
     */
    public void inviteFridens(List<OpenFriends> list,final Context context){
        org.json.JSONObject sendObj = new org.json.JSONObject();
        try {
            sendObj.put("text", "邀请你加入最美闺蜜");
            sendObj.put("url", "http://app.sina.com.cn/appdetail.php?appID=770915");
            sendObj.put("invite_logo", "http://hubimage.com2us.com/hubweb/contents/123_499.jpg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The manager is sized to list.size(). Each invite reply, whether success or error, counts
        // once, so the manager receives exactly one count per friend.
        final UpLoadCenter.CountManager manager=new UpLoadCenter.CountManager(new UpLoadCenter.UpLoadCallBack() {
            @Override
            public void onSuccess(ArrayList<String> pathList) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int pageSize, int currentSize) {

            }

            @Override
            public void onFailed() {
                Toast.makeText(context,"分享失败",Toast.LENGTH_SHORT).show();
            }
        },list.size());
        for(int i=0;i<list.size();i++){
            // Each invite reads the stored token, so a login must have written it first.
            InviteAPI inviteAPI=new InviteAPI(AccessTokenKeeper.readAccessToken(context));
            inviteAPI.sendInvite(list.get(i).getId(),sendObj,new RequestListener() {
                @Override
                public void onComplete(String s) {
                    manager.count(null);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    manager.count(null);
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);

    }
}

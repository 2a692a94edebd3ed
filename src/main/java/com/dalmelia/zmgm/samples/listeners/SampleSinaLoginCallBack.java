/*
 * Handles Sina Weibo login results for a given Context. On success it persists the token through
 * AccessTokenKeeper and shows a toast. Both failure paths show a failure toast and log a reason.
 */
package com.dalmelia.zmgm.samples.listeners;

import android.content.Context;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.dalmelia.zmgm.open.sina.AccessTokenKeeper;
import com.dalmelia.zmgm.open.sina.SinaOpenApi;
import com.dalmelia.zmgm.utils.LogUtils;

public class SampleSinaLoginCallBack implements SinaOpenApi.SinaOpenLoginCallBack {
    private Context context;

    public SampleSinaLoginCallBack(Context context) {
        this.context = context;
    }

    @Override
    public void onLoginSuccess(Oauth2AccessToken token) {
        // The token is written before the toast, so it is already stored when the user sees
        // success.
        AccessTokenKeeper.writeAccessToken(context,token);
        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancle() {

    }

    @Override
    public void onLoginFailture(String code) {
        Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
        // The error code is logged for debugging, while the user sees only the generic failure
        // toast.
        LogUtils.d("登录新浪微博失败 错误码:" + code);
    }


	@Override
	public void onLoginErrorGender() {
        Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
        // The gender rejection gets the same toast as any other failure and is told apart only in
        // the log.
        LogUtils.d("登录新浪微博失败 错误码: onLoginErrorGender");
	}


}

/*
 * Screen for trying out Weibo sharing. On creation it starts Weibo login through SinaOpenApi with
 * empty callbacks, creates the share API and shows its layout. onActivityResult feeds SSO results
 * back to that SinaOpenApi, and onNewIntent passes Weibo's reply to onResponse, which toasts the
 * result code. The two click handlers register the app and send a text message.
 */
package com.dalmelia.zmgm.open.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class WBShareActivity extends Activity implements IWeiboHandler.Response {
    private IWeiboShareAPI mWeiboShareAPI;
    private SinaOpenApi api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The API is bound to this activity, so the stored token and the SSO flow use it.
        api=new SinaOpenApi(this);
        // Login outcomes are ignored, and the screen carries on whatever the result.
        api.auth(new SinaOpenApi.SinaOpenLoginCallBack() {
            @Override
            public void onLoginSuccess(Oauth2AccessToken token) {
            }

            @Override
            public void onLoginFailture(String errorcode) {
            }

            @Override
            public void onCancle() {
            }

            @Override
            public void onLoginErrorGender() {

            }
        });
        mWeiboShareAPI=WeiboShareSDK.createWeiboAPI(this,SinaOpenApi.getAppKey());
        setContentView(ResourcesUtils.layout("activity_share_weibo"));
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // mWeiboShareAPI is created in onCreate, so a response arriving before any click is handled.
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 each show a toast; any other code is ignored.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(this, "ERR_OK", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "ERR_CANCEL", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "ERR_ERR_FAIL", Toast.LENGTH_SHORT).show();
                break;
        }
    }
    /**
     * Creates the share API again and registers it with Weibo.
     */
    public void onClick(View view){
        mWeiboShareAPI=WeiboShareSDK.createWeiboAPI(this,SinaOpenApi.getAppKey());
        mWeiboShareAPI.registerApp();
    }
    /**
     * Builds a text-only message and sends it through whichever share API onCreate or onClick
     * created last. Both click handlers are public with one View parameter, the form Android
     * requires for an onClick attribute in a layout.
     */
    public void onClick2(View view){
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        TextObject textObject=new TextObject();
        textObject.text="哈哈哈哈哈哈";
        weiboMessage.textObject=textObject;
        // Uses the current time in milliseconds as the transaction tag, so two taps within the
        // same millisecond share a tag.
        request.transaction=String.valueOf(System.currentTimeMillis());
        request.multiMessage=weiboMessage;
        mWeiboShareAPI.sendRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needed for SSO login to finish: without it the SSO handler never receives the result,
        // and the login callback never fires.
        api.paserAuth(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}

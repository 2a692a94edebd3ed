/*
 * Login entry screen offering Sina, another third-party login, account login and registration.
 * Third-party logins go through LoginService with a LoginCallBack, which shows and hides a
 * progress overlay and finishes the screen on success. If the server reports needRegister, the
 * callback opens RegisterActivity with the returned data. Registration uses request code 1, and a
 * RESULT_OK for it also finishes this screen. Every other activity result is handed to
 * LoginService.paserAuth together with the SinaOpenApi kept from the Sina login.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.dto.RegisterUserInfo;
import com.dalmelia.zmgm.model.protocol.LoginProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.LoginService;
import com.dalmelia.zmgm.open.sina.SinaOpenApi;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class AuthorizeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout progressBar;
    private SinaOpenApi sinaOpenApi;

    @Override
    protected void init() {
        // The layout is set here because BaseActivity.onCreate calls init before initView, which
        // looks up views in this layout.
        setContentView(ResourcesUtils.layout("activity_authorize"));
        super.init();
    }

    @Override
    protected void onReceiveLoginSuccess() {
        // Runs when the LOGIN_SUCCESS broadcast arrives. The screen closes, and the base method
        // then promotes any waiting runnable.
        finish();
        super.onReceiveLoginSuccess();
    }

    @Override
    protected void initView() {
        View backIV = findViewById(ResourcesUtils.id("authorizeCloseIB"));
        LinearLayout registerBtn = (LinearLayout) findViewById(ResourcesUtils.id("registerBtn"));
        LinearLayout loginQQBtn = (LinearLayout) findViewById(ResourcesUtils.id("loginQQBtn"));
        LinearLayout loginSinaBtn = (LinearLayout) findViewById(ResourcesUtils.id("loginSinaBtn"));
        progressBar = (RelativeLayout) findViewById(ResourcesUtils.id("progressBar"));
        LinearLayout loginBtn = (LinearLayout) findViewById(ResourcesUtils.id("loginBtn"));
        backIV.setOnClickListener(this);
        loginSinaBtn.setOnClickListener(this);
        loginQQBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same top/bottom transition as the close button, and
        // returns true so the default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            overridePendingTransition(ResourcesUtils.anim("activity_in_from_top"), ResourcesUtils.anim("activity_out_to_bottom"));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Both ids lead to MainActivity and close this screen.
        if (v.getId() == ResourcesUtils.id("authorizeCloseIB") || v.getId() == ResourcesUtils.id("splashLoginIV")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(ResourcesUtils.anim("activity_in_from_top"), ResourcesUtils.anim("activity_out_to_bottom"));
        } else if (v.getId() == ResourcesUtils.id("loginQQBtn")) {
            // The loginQQBtn button starts the loginWeixin flow.
            LoginService.getInstance().loginWeixin(this, new LoginCallBack());
        } else if (v.getId() == ResourcesUtils.id("loginSinaBtn")) {
            // The returned SinaOpenApi is kept because onActivityResult must pass it to paserAuth.
            // It stays null until this button has been pressed.
            sinaOpenApi = LoginService.getInstance().loginSina(this, new LoginCallBack());
        }else if(v.getId() == ResourcesUtils.id("loginBtn")){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }else if(v.getId() == ResourcesUtils.id("registerBtn")){
            Intent intent = new Intent(this, RegisterActivity.class);
            // Request code 1 marks registration results in onActivityResult.
            startActivityForResult(intent,1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration finishes this screen. Any other result, including a cancelled
        // registration, falls through to paserAuth.
        if(requestCode == 1 && resultCode == RESULT_OK){
            finish();
        }else{
            LoginService.getInstance().paserAuth(requestCode, resultCode, data, sinaOpenApi);
        }
    }

    void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Inner class, so its callbacks can reach the outer activity's progress overlay and finish it.
     */
    public class LoginCallBack extends CallBack<LoginProtocol> {
        @Override
        public void onStart() {
            showProgressBar();
            super.onStart();
        }

        @Override
        public void onSuccess(LoginProtocol response) {
            hideProgressBar();
            Toast.makeText(AuthorizeActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            AuthorizeActivity.this.finish();
        }

        @Override
        public void onFailture(ResponseProtocol response) {
            hideProgressBar();
            // A needRegister status carries a RegisterUserInfo payload, which is passed to
            // RegisterActivity with register_type 2. It uses the same request code 1, so a
            // successful registration also closes this screen.
            if("needRegister".equals(response.getStatus())){
                RegisterUserInfo data = (RegisterUserInfo)response.getData();
                Intent intent = new Intent(AuthorizeActivity.this, RegisterActivity.class);
                intent.putExtra("three_party_data",data);
                intent.putExtra("register_type",2);
                AuthorizeActivity.this.startActivityForResult(intent,1);
            }else if(!TextUtils.isEmpty(response.getMsg()))
                Toast.makeText(AuthorizeActivity.this,response.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

}

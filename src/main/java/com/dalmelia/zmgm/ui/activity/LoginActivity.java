/*
 * Login screen for account and password, and for QQ, Sina and Weixin logins through LoginService.
 * Every login path reports to a LoginCallBack, which closes the screen on success. The action-bar
 * register button and a "needRegister" failure both open RegisterActivity with request code 1, and
 * an OK result from it also finishes this screen. Any other activity result goes to
 * LoginService.paserAuth, together with the Sina API object kept from the last Sina click.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.dto.RegisterUserInfo;
import com.dalmelia.zmgm.model.protocol.LoginProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.LoginService;
import com.dalmelia.zmgm.open.sina.SinaOpenApi;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener {
	private EditText accountEdit, passwordEdit;
	/**
	 * Null until the Sina button is clicked. It is handed to paserAuth for every result that is
	 * not a finished registration.
	 */
	private SinaOpenApi sinaOpenApi;
	private UMSocialService mController;

	@Override
	protected void init() {
		setContentView(ResourcesUtils.layout("activity_login"));
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		super.init();
	}

    @Override
    protected void initView() {
        Button loginSubmitBtn = (Button) findViewById(ResourcesUtils.id("loginSubmitBtn"));
        LinearLayout loginQQBtn = (LinearLayout) findViewById(ResourcesUtils.id("loginQQBtn"));
        LinearLayout loginSinaBtn = (LinearLayout) findViewById(ResourcesUtils.id("loginSinaBtn"));
        LinearLayout loginWeixinBtn = (LinearLayout) findViewById(ResourcesUtils.id("loginWeixinBtn"));
        loginSubmitBtn.setOnClickListener(this);
        loginQQBtn.setOnClickListener(this);
        loginSinaBtn.setOnClickListener(this);
        loginWeixinBtn.setOnClickListener(this);

        accountEdit = (EditText) findViewById(ResourcesUtils.id("accountEdit"));
        passwordEdit = (EditText) findViewById(ResourcesUtils.id("passwordEdit"));

        super.initView();
    }

	@Override
	protected void initActionBar() {
		ActionBarHelper.ActionBar actionBar = getSupportActionBar();
		actionBar.setActionBarLayout(this, ResourcesUtils.layout("actionbar_2"));
		TextView rightBtn = (TextView) actionBar.findViewById(ResourcesUtils
				.id("actionBarRightBtn"));
		rightBtn.setText("注册");
		rightBtn.setOnClickListener(this);
		actionBar.setTitle("登录");
		actionBar.needBack();
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved at run time through ResourcesUtils, so they are not constants and an
		// if-else chain stands in for a switch.
		if (v.getId() == ResourcesUtils.id("actionBarRightBtn")) {
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivityForResult(intent, 1);
        } else if (v.getId() == ResourcesUtils.id("loginQQBtn")) {
            LoginService.getInstance().loginQQ(this, new LoginCallBack());
        } else if (v.getId() == ResourcesUtils.id("loginSinaBtn")) {
            sinaOpenApi = LoginService.getInstance().loginSina(this, new LoginCallBack());
        } else if (v.getId() == ResourcesUtils.id("loginWeixinBtn")) {
            LoginService.getInstance().loginWeixin(this, new LoginCallBack());
		} else if (v.getId() == ResourcesUtils.id("loginSubmitBtn")) {
            LoginService.getInstance().login(accountEdit.getText().toString(), passwordEdit.getText().toString(), new LoginCallBack());
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with RESULT_OK means registration finished, so login closes too. A cancelled
        // registration or any other result falls through to paserAuth.
        if(requestCode==1 && resultCode==RESULT_OK){
            finish();
        } else {
            LoginService.getInstance().paserAuth(requestCode, resultCode, data, sinaOpenApi);
        }
    }

	@SuppressWarnings("unchecked")
	public class LoginCallBack extends CallBack<LoginProtocol> {
		@Override
		public void onSuccess(LoginProtocol response) {
			Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onFailture(ResponseProtocol response) {
			// A third-party account with no local user. The response data is cast to
			// RegisterUserInfo and passed on with register_type 2.
			if ("needRegister".equals(response.getStatus())) {
				RegisterUserInfo registerUserInfo = (RegisterUserInfo) response.getData();
				Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
				i.putExtra("three_party_data", registerUserInfo);
				i.putExtra("register_type", 2);
				startActivityForResult(i, 1);
			} else {
                // Other failures show a toast only when the message is non-empty. Otherwise they
                // stay silent.
                if(!TextUtils.isEmpty(response.getMsg())) Toast.makeText(LoginActivity.this,
                        response.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Public with a single View parameter, the signature an android:onClick layout attribute
	 * needs. No listener is set for it in this code.
	 */
	public void foundPassWord(View v){
		Intent i=new Intent(this, FoundPassWordActivity.class);
		startActivity(i);
	}
}

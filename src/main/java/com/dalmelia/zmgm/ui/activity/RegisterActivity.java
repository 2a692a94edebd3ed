/*
 * Runs phone-number sign-up, or linking a phone to third-party account data when register_type is
 * 2. The user fills in the phone, the SMS code and, for type 1, a password; these are checked
 * locally and the code is then checked with LoginService. On success, Register2Activity is started
 * for a result, and this screen closes once that step returns OK. getCode asks the server to send
 * a code, then starts a SecondThread countdown that shares canGetCode and secondLeft with the UI
 * callbacks to hold off repeat requests.
 */
package com.dalmelia.zmgm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.dto.RegisterUserInfo;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.LoginService;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

public class RegisterActivity extends ActionBarActivity implements View.OnClickListener {
    private Button registerNextBtn;
    private TextView registerUserProtocolBtn;
    private EditText ed_code;//验证码
    private ImageButton showPassWord;//显示密码
    private Button btn_getCode;//获取验证码
    private EditText accountEdit;//电话
    private EditText passwordEdit;
    private String phoneNumber;
    private LinearLayout passwordEditRoot;//设置密码

    /**
     * Request code for Register2Activity, matched again in onActivityResult.
     */
    private int REGISTER_STEP_2 = 1;

    private int registerType;//为1：输入密码；为2：关联手机号，不需要输入密码
    private RegisterUserInfo registerUserInfo;

    @Override
    protected void init() {
        setContentView(ResourcesUtils.layout("activity_register"));
        super.init();
    }

    @Override
    protected void initView() {
        registerNextBtn = (Button) findViewById(ResourcesUtils.id("registerNextBtn"));
        registerUserProtocolBtn = (TextView) findViewById(ResourcesUtils.id("registerUserProtocolBtn"));

        registerNextBtn.setOnClickListener(this);
        registerUserProtocolBtn.setOnClickListener(this);
        ed_code = (EditText) findViewById(ResourcesUtils.id("ed_foundPassword_code"));
        showPassWord = (ImageButton) findViewById(ResourcesUtils.id("showPassWord"));
        btn_getCode = (Button) findViewById(ResourcesUtils.id("btn_getCode"));
        accountEdit = (EditText) findViewById(ResourcesUtils.id("accountEdit"));
        passwordEditRoot = (LinearLayout) findViewById(ResourcesUtils.id("passwordEditRoot"));
        passwordEdit = (EditText) findViewById(ResourcesUtils.id("passwordEdit"));
        showPassWord.setOnClickListener(this);

        // Defaults to 1 when the extra is absent. Only 2 hides the password row, but password
        // checks and passing the password need exactly 1, so a value such as 3 shows the field yet
        // skips its checks and forwards the third-party data instead.
        registerType = getIntent().getIntExtra("register_type", 1);
        // Null when the extra is absent; it is only forwarded to the next step when registerType
        // is not 1.
        registerUserInfo = (RegisterUserInfo) getIntent().getSerializableExtra("three_party_data");

        if (registerType == 2) {//关联已有手机号，不需要输入密码
            passwordEditRoot.setVisibility(View.GONE);
        }
        super.initView();
    }

    @Override
    protected void initActionBar() {
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        if (registerType == 2) {
            actionBar.setTitle("关联手机号");

        } else {
            actionBar.setTitle("注册");

        }
        actionBar.needBack();
    }

    @Override
    public void onClick(View v) {
        // View ids are looked up by resource name at run time, so each branch compares against a
        // freshly resolved id.
        if (v.getId() == ResourcesUtils.id("registerNextBtn")) {
            //验证电话号码
            if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                UIUtils.showToastSafe("电话号码不能为空");
                return;
            } else {
                // Only the length is checked here: "1380013800" (10 characters) is rejected, and
                // any 11 characters pass.
                if (accountEdit.getText().toString().length() != 11) {
                    UIUtils.showToastSafe("电话长度不正确");
                    return;
                }
            }
            //验证验证码
            String code = ed_code.getText().toString();
            if (TextUtils.isEmpty(code)) {
                UIUtils.showToastSafe("验证码不能为空");
                return;
            } else {
                // At least 5 characters are required, with no upper limit.
                if (code.length() < 5) {
                    UIUtils.showToastSafe("验证码长度不正确");
                    return;
                }
            }
            //验证密码
            if (registerType == 1) {
                String pwd = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    UIUtils.showToastSafe("密码不能为空");
                    return;
                } else {
                    // Allowed lengths are 6 to 20 inclusive: 5 or 21 characters are rejected.
                    if ((pwd.length() < 6) || (pwd.length() > 20)) {
                        UIUtils.showToastSafe("密码长度不正确");
                        return;
                    }
                }
            }

            // Only the phone and code go to the server at this step; the password travels to the
            // next screen in the intent.
            RequestParams params = new RequestParams();
            params.put("phonenum", accountEdit.getText().toString());
            params.put("captcha", ed_code.getText().toString());
            LoginService.getInstance().checkCaptcha(params, new CallBack<ResponseProtocol>() {

                @Override
                public void onFailture(ResponseProtocol response) {
                    // A status of "exist" gets a fixed toast. Other failures show the server
                    // message only when it is non-empty, and otherwise show nothing.
                    if ("exist".equals(response.getStatus())) {
                        Toast.makeText(RegisterActivity.this,"该号码已存在！",Toast.LENGTH_SHORT).show();
                    } else if (!TextUtils.isEmpty(response.getMsg())) {
                        Toast.makeText(RegisterActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess(ResponseProtocol response) {
                    // The phone and password are read again when the reply arrives, so edits made
                    // while the request was pending are the ones passed on.
                    Intent intent = new Intent(RegisterActivity.this, Register2Activity.class);
                    intent.putExtra("phoneNum", accountEdit.getText().toString());
                    if (registerType == 1) {
                        intent.putExtra("password", passwordEdit.getText().toString());
                    } else {
                        intent.putExtra("three_party_data", registerUserInfo);
                    }
                    intent.putExtra("register_type", registerType);
                    startActivityForResult(intent, REGISTER_STEP_2);
                }
            });

        } else if (v.getId() == ResourcesUtils.id("registerUserProtocolBtn")) {
            // Opens the user agreement in the in-app web view, using the title and URL from
            // Constants.
            Intent protocolIntent = new Intent(this, WebViewActivity.class);
            protocolIntent.putExtra(Constants.TITLE, Constants.Urls.USER_PROTOCOL_TITLE);
            protocolIntent.putExtra(Constants.URL, Constants.Urls.USER_PROTOCOL);
            startActivity(protocolIntent);
        } else if (v.getId() == ResourcesUtils.id("showPassWord")) {

            // This toggles masking; any other current type switches to masked.
            passwordEdit.setInputType(passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    //可以获取验证码
    private boolean canGetCode = true;

    /**
     * Repeats the phone checks from onClick. While a countdown runs, canGetCode is false and the
     * tap sends nothing, with no message.
     */
    public void getCode(View v) {
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            UIUtils.showToastSafe("电话号码不能为空");
            return;
        } else {
            if (accountEdit.getText().toString().length() != 11) {
                UIUtils.showToastSafe("电话长度不正确");
                return;
            }
        }

        if (canGetCode) {
            phoneNumber = ((EditText) findViewById(ResourcesUtils.id("accountEdit"))).getText().toString();
            GMClient.getInstance().get(Constants.Urls.API.getURL() + "/users/registerCaptcha?phonenum=" + phoneNumber ,
                    new JSONHandler<ResponseProtocol>() {
                        @Override
                        public void onSuccess(ResponseProtocol response) {
                            String msg = "发送成功";
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                msg = response.getMsg();
                            }
                            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                            // The countdown starts only after a successful send, so a failed
                            // request can be retried at once; a second reply while it runs starts
                            // no second countdown.
                            if (canGetCode) {
                                canGetCode = false;
                                new SecondThread().start();
                            }
                        }

                        @Override
                        public void onFailture(ResponseProtocol response) {
                            // A failure with an empty message shows no toast, and canGetCode stays
                            // true, so the user can ask again at once.
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                Toast.makeText(RegisterActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    //计时器
    class SecondThread extends Thread {
        /**
         * Each pass shows the current secondLeft, decrements it and sleeps one second. Starting
         * from 60, the button shows 60s down to 2s; then, at 1, the countdown resets to 60, sets
         * the final label and re-enables requests, so about 59 seconds pass.
         */
        @Override
        public void run() {
            // Loops only while requests are held off; the thread ends itself by the return below.
            while (!canGetCode) {
                if (secondLeft == 1) {
                    canGetCode = true;
                    secondLeft = 60;
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            btn_getCode.setText("重发");
                        }
                    });
                    return;
                }

                // Button text must be changed on the UI thread; this thread only counts and
                // sleeps. The value is taken before the decrement below.
                final int second = secondLeft;
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_getCode.setText(second + "s");
                    }
                });

                secondLeft--;
                try {
                    // An interrupt is only logged, and the loop keeps counting.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared with SecondThread; it is reset to 60 when a countdown finishes, so the next one
     * starts full.
     */
    private int secondLeft = 60;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from step 2 closes this screen; a cancelled step leaves the user here
        // to retry.
        if (requestCode == REGISTER_STEP_2 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            // The static callback is optional, so it runs only when set.
            if (null != Constants.AFTER_LOGIN_SUCCESS_CALLBACK) {
                Constants.AFTER_LOGIN_SUCCESS_CALLBACK.run();
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

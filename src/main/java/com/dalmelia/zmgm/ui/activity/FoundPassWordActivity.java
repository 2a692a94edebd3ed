/*
 * Resets a password in two steps: a verification code is requested for a phone number, then the
 * number, the code and a new password are submitted. getCode() checks the number, sends a GET to
 * the forgetPwdCaptcha path, and on success clears canGetCode and starts a SecondThread countdown.
 * While the countdown runs, further code requests are ignored; the thread writes the seconds left
 * onto the button and re-enables requests when it ends. makeSure() checks all three fields and
 * POSTs them to the same path, closing the screen on success.
 */
package com.dalmelia.zmgm.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

public class FoundPassWordActivity extends ActionBarActivity {
  EditText ed_code, ed_password_1, ed_phoneNumber;
  Button btn_getCode;
  /**
   * Blocks getCode() from a successful send until the countdown ends; a failed request leaves it
   * true, so the user can retry at once.
   */
  private boolean canGetCode = true;
  /**
   * The countdown's current value; SecondThread decrements it and puts it back to 60 when the
   * countdown ends, so the next countdown starts full.
   */
  private int secondLeft = 60;

  @Override protected void init() {
    super.init();
    setContentView(ResourcesUtils.layout("activity_found_password_step_two"));
  }

  @Override protected void initView() {
    super.initView();
    ed_code = (EditText) findViewById(ResourcesUtils.id("ed_foundPassword_code"));
    ed_password_1 = (EditText) findViewById(ResourcesUtils.id("ed_foundPassword_password_1"));
    btn_getCode = (Button) findViewById(ResourcesUtils.id("btn_getCode"));
    ed_phoneNumber = (EditText) findViewById(ResourcesUtils.id("accountEdit"));
  }

  @Override protected void initActionBar() {
    ActionBarHelper.ActionBar actionBar = getSupportActionBar();
    actionBar.setTitle("重置密码");
    actionBar.needBack();
    super.initActionBar();
  }

  public void getCode(View view) {
    // The number is checked only for emptiness and a length of exactly 11 characters.
    if (TextUtils.isEmpty(ed_phoneNumber.getText().toString())) {
      UIUtils.showToastSafe("电话号码不能为空");
    } else if (ed_phoneNumber.getText().toString().length() != 11) {
      UIUtils.showToastSafe("电话长度不正确");
    } else {
      // While a countdown runs the tap does nothing, not even a toast.
      if (canGetCode) {
        String phoneNumber = ed_phoneNumber.getText().toString();
        // The phone number goes straight into the query string of the GET request.
        GMClient.getInstance().get(Constants.Urls.API.getURL() + "/users/forgetPwdCaptcha?phonenum=" + phoneNumber,
            new JSONHandler<ResponseProtocol>() {
              @Override public void onSuccess(ResponseProtocol entry) {
                String msg = "发送成功";
                if (!TextUtils.isEmpty(entry.getMsg())) {
                  msg = entry.getMsg();
                }
                Toast.makeText(FoundPassWordActivity.this, msg, Toast.LENGTH_SHORT).show();
                // Cleared before the thread starts; otherwise SecondThread would see canGetCode as
                // true and stop at once.
                canGetCode = false;
                new SecondThread().start();
              }

              @Override public void onFailture(ResponseProtocol error) {
                if (!TextUtils.isEmpty(error.getMsg())) {
                  Toast.makeText(FoundPassWordActivity.this, error.getMsg(), Toast.LENGTH_SHORT).show();
                }
              }
            });
      }
    }
  }

  public void makeSure(View view) {
    String pwd = ed_password_1.getText().toString();
    String code = ed_code.getText().toString();
    String mPhoneNum = ed_phoneNumber.getText().toString();
    if (TextUtils.isEmpty(mPhoneNum)) {
      UIUtils.showToastSafe("电话号码不能为空");
    } else if (mPhoneNum.length() != 11) {
      UIUtils.showToastSafe("电话长度不正确");
    } else if (TextUtils.isEmpty(code)) {
      UIUtils.showToastSafe("验证码不能为空");
    } else if (code.length() < 5) {
      UIUtils.showToastSafe("验证码长度不正确");
    } else if (TextUtils.isEmpty(pwd)) {
      UIUtils.showToastSafe("新密码不能为空");
    } else if (pwd.length() < 6 || pwd.length() > 20) {
      UIUtils.showToastSafe("新密码长度不正确");
    } else {
      RequestParams params = new RequestParams();
      params.put("phonenum", mPhoneNum);
      params.put("captcha", code);
      params.put("pwd", pwd);
      GMClient.getInstance()
          .post(Constants.Urls.API.getURL() + "/users/forgetPwdCaptcha", params, new JSONHandler<ResponseProtocol>() {
            @Override public void onSuccess(ResponseProtocol entry) {
              String msg = "重置成功，请登录";
              if (!TextUtils.isEmpty(entry.getMsg())) {
                msg = entry.getMsg();
              }
              Toast.makeText(FoundPassWordActivity.this, msg, Toast.LENGTH_SHORT).show();
              // The screen closes only on success; on failure the fields stay filled for another
              // try.
              finish();
            }

            @Override public void onFailture(ResponseProtocol error) {
              if (!TextUtils.isEmpty(error.getMsg())) {
                Toast.makeText(FoundPassWordActivity.this, error.getMsg(), Toast.LENGTH_SHORT).show();
              }
            }
          });
    }
  }

  class SecondThread extends Thread {
    @Override public void run() {
      // Trace from 60: each step posts the value, decrements and sleeps one second, so 59 steps
      // cover 60 down to 2. At 1 the thread restores canGetCode and secondLeft, sets the button to
      // "重获" and stops.
      while (true) {
        if (canGetCode) {
          break;
        } else {
          if (secondLeft == 1) {
            canGetCode = true;
            secondLeft = 60;
            UIUtils.post(new Runnable() {
              @Override public void run() {
                btn_getCode.setText("重获");
              }
            });
            break;
          } else {
            // The button text is set inside Runnables handed to UIUtils.post, not directly from
            // this thread, and each one reads secondLeft when it runs.
            UIUtils.post(new Runnable() {
              @Override public void run() {
                btn_getCode.setText(secondLeft + "s");
              }
            });
            secondLeft--;
            try {
              // An interrupt only prints the stack trace, and the loop carries on counting down.
              sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
      }
    }
  }
}

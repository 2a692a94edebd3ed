/*
 * Shows the splash layout, initialises modules, and after 500 ms opens MainActivity and closes
 * itself. When the user store reports a login, that login is refreshed first, with a toast on
 * success or on an expired status. In that case the delayed jump is scheduled from the callback's
 * onFinish. BaseApplication.flag is set to 0 and then 1 during startup.
 */
package com.dalmelia.zmgm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalmelia.zmgm.BaseApplication;
import com.dalmelia.zmgm.controller.ModuleController;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.protocol.LoginProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BaseApplication.flag = 0;
        setContentView(ResourcesUtils.layout("activity_splash"));
        ModuleController.initModuleInFirstActivity(this);//第一个页面应该在onCreate方法中调用
        initView();
        super.onCreate(savedInstanceState);
    }

    protected void initView() {
        BaseApplication.flag = 1;
        // With no stored login, the splash goes straight to the delayed jump without any request.
        if (MineInfoStore.getInstance().isLogined() == false) {
            requestLogin(500);
        } else {
            MineInfoStore.getInstance().refreshLogin(new CallBack<LoginProtocol>() {

                @Override
                public void onSuccess(LoginProtocol loginProtocol) {
                    Toast.makeText(SplashActivity.this, "亲爱哒，欢迎回来~", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailture(ResponseProtocol response) {
                    if ("expire".equals(response.getStatus())) {
                        Toast.makeText(SplashActivity.this, "登录信息超时啦", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFinish() {
                    // The jump is scheduled only here, not in onSuccess or onFailture.
                    requestLogin(500);
                }
            });
        }
    }

    /**
     * Schedules the jump on a new java.util.Timer after dTime milliseconds; run executes on the
     * timer's own thread, not the UI thread.
     */
    void requestLogin(long dTime) {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this,
                        MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
        timer.schedule(timerTask, dTime);
    }
}

/*
 * Base for the app's activities. It keeps a static, lock-guarded list of live instances in
 * creation order, so callers can finish all of them or find the newest. onCreate either redirects
 * through protectApp, when BaseApplication.flag is -1, or runs the init, initView and
 * initActionBar hooks in that order and then registers for the LOGIN_SUCCESS broadcast. A deferred
 * runnable moves from waiting to allowed when login succeeds, and it runs once on the next
 * onResume.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dalmelia.zmgm.BaseApplication;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    private Runnable waittingRunnable;
    private Runnable allowedRunnable;
    /**
     * Activities are added in onCreate and removed in onDestroy, so the last element is the most
     * recently created activity still alive.
     */
    private static final List<BaseActivity> mActivities = new LinkedList<BaseActivity>();
    private Receiver receiver;

    public static void finishAll() {
        List<BaseActivity> copy;
        synchronized (mActivities) {
            // finish() leads to onDestroy, which removes entries from this list, so the loop
            // iterates over a copy taken under the lock.
            copy = new ArrayList<BaseActivity>(mActivities);
        }
        for (BaseActivity activity : copy) {
            activity.finish();
        }
    }

    public static boolean hasActivity() {
        return mActivities.size() > 0;
    }

    public static BaseActivity getCurrentActivity() {
        List<BaseActivity> copy;
        synchronized (mActivities) {
            copy = new ArrayList<BaseActivity>(mActivities);
        }
        if (copy.size() > 0) {
            // Returns the newest live activity, or null if none remain.
            return copy.get(copy.size() - 1);
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (mActivities) {
            mActivities.add(this);
        }
        Log.e("Activity", getClass().getSimpleName());
        PushAgent.getInstance(this).onAppStart();
        // When the flag is -1, none of the setup hooks run and no receiver is registered. The
        // activity is replaced by MainActivity, started with CLEAR_TOP and KEY_PROTECT_APP set to
        // true.
        if(BaseApplication.flag == -1)
            protectApp();
        else{
            init();
            initView();
            initActionBar();
            setBroadcast();
        }
    }

    protected void protectApp(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_PROTECT_APP",true);
        startActivity(intent);
        finish();
    }

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveLoginSuccess();
        }
    }

    private void setBroadcast() {
        receiver = new Receiver();
        registerReceiver(receiver, new IntentFilter("LOGIN_SUCCESS"));
    }

    /**
     * A new waiting runnable also discards any allowed runnable that has not run yet.
     */
    public void setWaittingRunnable(Runnable runnable) {
        this.waittingRunnable = runnable;
        this.allowedRunnable = null;
    }

    /**
     * Example: a runnable is set before login, LOGIN_SUCCESS moves it here, and the next onResume
     * runs it exactly once.
     */
    public void allowedRunnable() {
        this.allowedRunnable = waittingRunnable;
        this.waittingRunnable = null;
    }

    public void excuteAllowedRunnable() {
        if (allowedRunnable != null) {
            // It is cleared after running so that later resumes do not repeat it.
            allowedRunnable.run();
            allowedRunnable = null;
        }
    }

    @Override
    protected void onResume() {
        excuteAllowedRunnable();
        UIUtils.setForegroundActivity(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        super.onPause();
    }

    protected void init() {

    }

    protected void initView() {

    }

    protected void initActionBar() {

    }

    protected void onReceiveLoginSuccess() {
        allowedRunnable();
    }

    public void exitApp(){
        finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onDestroy() {
        synchronized (mActivities) {
            mActivities.remove(this);
        }
        try {
            // unregisterReceiver throws for a receiver that was never registered, as happens on
            // the protectApp path, so the exception is swallowed to let super.onDestroy still run.
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}

/*
 * Gives app-wide access to the application Context, its resources and the main-thread handler, and
 * routes work to the main thread. runInMainThread runs a task inline when already there and posts
 * it otherwise; showToastSafe and relogin are built on it. The foreground activity is static state
 * that relogin reads when its posted task runs.
 */
package com.dalmelia.zmgm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dalmelia.zmgm.BaseApplication;
import com.dalmelia.zmgm.ui.dialog.NeedLoginDialog;

/**
 * UI 相关的工具：全局 Context、主线程、Toast、广播、尺寸换算
 */
public class UIUtils {

	/**
	 * 当前在前台的页面（BaseActivity.onResume 设置）
	 */
	private static Activity mForegroundActivity;

	public static Context getContext() {
		return BaseApplication.getApplication();
	}

	public static Resources getResources() {
		return getContext().getResources();
	}

	private static Handler getHandler() {
		return BaseApplication.getUiHandler();
	}

	private static boolean isRunInMainThread() {
		return Looper.myLooper() == BaseApplication.getMainThreadLooper();
	}

	public static int getColor(int resId) {
		return getResources().getColor(resId);
	}

	public static View inflate(int resId) {
		// With a null parent, the layout's root element keeps no layout params from the XML.
		return LayoutInflater.from(getContext()).inflate(resId, null);
	}

	/** dip 转 px */
	public static int dip2px(int dip) {
		return dip2px(getContext(), dip);
	}

	public static int dip2px(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dip at density 1.5 is 4.5, which gives 5.
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * 可在任意线程调用，Toast 总在主线程弹出
	 */
	public static void showToastSafe(final String str) {
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 提交到主线程执行 */
	public static void post(Runnable runnable) {
		getHandler().post(runnable);
	}

	/** 在主线程中立即执行，不在主线程时提交到主线程 */
	public static void runInMainThread(Runnable runnable) {
		if (isRunInMainThread()) {
			// Runs synchronously here, so the caller sees its effects on return; off the main
			// thread it runs later.
			runnable.run();
		} else {
			post(runnable);
		}
	}

	public static void runInMainThreadDelayed(int delayMillis, Runnable runnable) {
		// Always posted, even when called from the main thread.
		getHandler().postDelayed(runnable, delayMillis);
	}

	/** 发送广播 */
	public static void sendBrocast(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		getContext().sendBroadcast(intent);
	}

	/**
	 * 需要登录：在前台页面上弹出登录/注册选择框
	 */
	public static void relogin() {
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				// The activity is read when this task runs, not when relogin is called.
				relogin(getForegroundActivity());
			}
		});
	}

	public static void relogin(Activity activity) {
		// A dialog must be shown on the main thread.
		new NeedLoginDialog(activity).show();
	}

	public static Activity getForegroundActivity() {
		return mForegroundActivity;
	}

	public static void setForegroundActivity(Activity activity) {
		mForegroundActivity = activity;
	}
}

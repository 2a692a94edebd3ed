/*
 * Stores the Application instance, the main Looper and a Handler bound to it in static fields
 * during onCreate. It then initialises AppRuntime and EmojiconManager. The static getters return
 * null until onCreate has run.
 */
package com.dalmelia.zmgm;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravilor.wmemoji.EmojiconManager;
import com.dalmelia.zmgm.runtime.AppRuntime;

/**
 * 应用入口，保存全局的 Context 和主线程 Handler（UIUtils 使用）
 */
public class BaseApplication extends Application {

	/**
	 * 进程状态：-1 表示进程是新起的（未经过 SplashActivity），
	 * SplashActivity 置为 0/1，BaseActivity 见到 -1 时走 protectApp
	 */
	public static int flag = -1;

	private static BaseApplication mInstance;
	private static Handler mMainThreadHandler;
	private static Looper mMainLooper;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mMainLooper = getMainLooper();
		// Posting to this Handler from any thread runs the work on the main thread.
		mMainThreadHandler = new Handler(mMainLooper);
		// 渠道、版本、机型等客户端信息
		AppRuntime.init(this);
		// 表情数据，EmojiconTextView 显示表情时要用
		EmojiconManager.init(this);
	}

	public static Context getApplication() {
		return mInstance;
	}

	public static Handler getUiHandler() {
		return mMainThreadHandler;
	}

	public static Looper getMainThreadLooper() {
		return mMainLooper;
	}
}

/*
 * Static registry of app modules, keyed by their runtime class. Each class is created once per
 * process with the application context, however often the activities call the init methods.
 * getModule returns null for a class not yet added.
 */
package com.dalmelia.zmgm.controller;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.dalmelia.zmgm.module.BaiDuModule;
import com.dalmelia.zmgm.module.BaseModule;
import com.dalmelia.zmgm.module.LoadingModule;
import com.dalmelia.zmgm.module.pushmodule.TPushModule;
import com.dalmelia.zmgm.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块管理：在第一个页面和主页面中初始化各模块，按类取模块
 */
public class ModuleController {

	private static Map<Class<?>, BaseModule<?>> modules = new HashMap<Class<?>, BaseModule<?>>();

	/**
	 * 第一个页面的 onCreate 中调用：记下屏幕宽度（图片尺寸按它计算），打开联网等待页面模块
	 */
	public static void initModuleInFirstActivity(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Width in pixels of the current orientation, stored for image sizing.
		SpUtils.putIntValuetoSp("screenWidth", metrics.widthPixels);
		addModule(activity, LoadingModule.getInstanse());
	}

	/**
	 * 主页面中调用：推送、定位模块
	 */
	public static void initModuleInMainActvity(Activity activity) {
		addModule(activity, new TPushModule());
		addModule(activity, new BaiDuModule());
	}

	/**
	 * 已初始化的模块，没有时为 null
	 */
	public static BaseModule<?> getModule(Class<?> clazz) {
		return modules.get(clazz);
	}

	/**
	 * 每类模块只初始化一次（页面重建时不重复）
	 */
	private static void addModule(Context context, BaseModule<?> module) {
		// A second instance of an already-added class is dropped without its onCreate, so the
		// TPushModule built on a later main-activity creation is discarded.
		if (modules.containsKey(module.getClass())) {
			return;
		}
		// The application context keeps the module from holding on to the activity.
		module.onCreate(context.getApplicationContext());
		modules.put(module.getClass(), module);
	}
}

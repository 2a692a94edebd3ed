package com.dalmelia.zmgm.module;

import android.content.Context;

/**
 * 模块基类，由 ModuleController 创建并调用 onCreate
 * @param <T> onCreate 的返回值
 */
public class BaseModule<T> {

	/**
	 * 模块初始化，context 为 Application 的 Context
	 */
	public T onCreate(Context context) {
		// The default does nothing, and subclasses typed Void return this null.
		return null;
	}
}

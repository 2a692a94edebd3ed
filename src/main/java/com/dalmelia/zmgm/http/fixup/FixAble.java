package com.dalmelia.zmgm.http.fixup;

/**
 * Implemented by models that carry an object to repair after parsing.
 */
public interface FixAble<T> {
	/**
	 * 标记是修复后的对象
	 * @return
	 */
    T getFixObject();
	
	/**
	 * 对子修复完成后调用当前修复方法
	 * @param model
	 */
	void fix(T model);
}

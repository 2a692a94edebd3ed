/*
 * Extends FixAble with accessors for child FixAble objects of the same type parameter.
 */
package com.dalmelia.zmgm.http.fixup;

/**
 * 他的子需要需要修复
 * @param <T>
 */
public interface FixAbleHasChild<T> extends FixAble<T> {

	 FixAble<T> getChild();
	
	 FixAble<T> getChilds();
	
	
}

/*
 * Reads at run time a type argument that a class declares on its generic superclass.
 */
package com.dalmelia.zmgm.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 反射工具
 */
public class ReflectUtils {

	/**
	 * 取对象所属类在其父类上写明的第 index 个泛型参数，
	 * 如 new JSONHandler&lt;UserProtocol&gt;(){} 取 0 得到 UserProtocol.class。
	 * 父类没有写明泛型参数（如直接 new JSONHandler()）时抛出 IllegalArgumentException。
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getGenericType(Object object, int index) {
		// Only the direct superclass is read, so a type argument declared higher up the hierarchy
		// is not found.
		Type type = object.getClass().getGenericSuperclass();
		if (!(type instanceof ParameterizedType)) {
			throw new IllegalArgumentException(object.getClass() + " has no generic type argument");
		}
		Type arg = ((ParameterizedType) type).getActualTypeArguments()[index];
		if (arg instanceof ParameterizedType) {
			// A parameterized argument such as List<String> yields List.class.
			arg = ((ParameterizedType) arg).getRawType();
		}
		return (Class<T>) arg;
	}
}

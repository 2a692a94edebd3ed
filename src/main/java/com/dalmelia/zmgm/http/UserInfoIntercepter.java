/*
 * Interceptor that always returns false, leaving the object to later interceptors.
 */
package com.dalmelia.zmgm.http;

public class UserInfoIntercepter implements JSONHandeIntercepter {

	@Override
	public boolean onIntercepter(Object object) {
		return false;
	}

}

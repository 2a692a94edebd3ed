package com.dalmelia.zmgm.http;

/**
 * 网络请求拦截器， 用于在解析完JSON数据后的拦截
 *
 */
public interface JSONHandeIntercepter {
	
	/**
	 * 
	 * @param object 为已经解析好的json对象，如果不处理返回false；返回true时后面的拦截器不再处理
	 * @return
	 */
	public abstract boolean onIntercepter(Object object);

}

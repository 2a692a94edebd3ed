package com.dalmelia.zmgm.http;

import com.dalmelia.zmgm.model.protocol.ResponseProtocol;

/**
 * 网络请求回调
 *
 */
public abstract class CallBack<T extends ResponseProtocol> {
	
	
	/**
	 * 请求成功回调
	 * @param object
	 */
	public abstract void onSuccess(T object );
	
	/**
	 * 请求失败回调
	 * @param object
	 */
	public abstract void onFailture( ResponseProtocol object );
	
	/**
	  * 请求开始回调
	  */
	public  void onStart(){};
	
	/**
	  * 请求结束回调
	  */
	public  void onFinish(){};
	/**
	  * 网络请求异常回调
	  */
	public  void onNetError(){};

}

/*
 * Turns text HTTP responses into an object of the handler's ResponseProtocol type and forwards
 * lifecycle events to an optional CallBack. Success bodies and non-zero-status failure bodies both
 * go through parse. That method builds the object from the class ReflectUtils resolves for this
 * handler, then offers it to the shared static interceptor list. Status 0 is treated as a network
 * error and shows a toast instead of parsing. With no callback, events are only logged.
 */
package com.dalmelia.zmgm.http;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.utils.LogUtils;
import com.dalmelia.zmgm.utils.ReflectUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 解析JSON的句柄
 * @param <T> 数据模型
 */
public class JSONHandler<T extends ResponseProtocol>  extends TextHttpResponseHandler{

	/**
	 * 拦截器，在获取到数据后根据需要进行处理
	 */
	public static List<JSONHandeIntercepter> intercepters = new ArrayList<JSONHandeIntercepter>();
	
	
	/**
	 * May be null; the no-argument constructor leaves it unset, and every forwarding method checks
	 * for null first.
	 */
	private CallBack< T> callback;
	
	public JSONHandler( CallBack<T> cb ){
		this.callback = cb;
	}
	
	
	public JSONHandler(){};
	
	static{ 
		intercepters.add(new ReloginIntercepter());
	};
	
	
	/**
	 * A status of 0 means no HTTP response arrived, so there is no body to parse.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		LogUtils.i("REQUEST end " + statusCode + " " + responseString);
		if(statusCode == 0)
			onNetError();
		else
			onFailture(parse( responseString)); 
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString) {
		LogUtils.i("REQUEST end " + responseString);
		onSuccess(parse( responseString )); 
	}
	
	
	/**
	 * Falls back to parsing a fixed body whose status is failed if the real body cannot be parsed,
	 * so callers still receive an object.
	 */
	@SuppressWarnings("unchecked")
	private T parse(String json ){
		T t;
		try {
			Class<T> cls = ReflectUtils.getGenericType(this, 0);
			t = JSON.parseObject(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			Class<T> cls = ReflectUtils.getGenericType(this, 0);
			t = JSON.parseObject("{\"status\":\"failed\"}", cls);
		}
		// Interceptors run in list order, and the first that returns true stops the rest; the
		// object is returned and delivered to the callback either way.
		for( JSONHandeIntercepter intercepter : JSONHandler.intercepters  ){
			if( intercepter.onIntercepter(t) )
				break;
		}
		return t ;
	}
	
	public void onSuccess( T  object ){
		if( callback != null )
			callback.onSuccess(object);
	}
	public void onFailture( ResponseProtocol object ){
		if( callback != null )
			callback.onFailture(object);
	}
	/**
	 * The toast is shown even when no callback is set.
	 */
	public  void onNetError(){
		UIUtils.showToastSafe("网络异常,请重试");
		if( callback != null )
			callback.onNetError();
	};
	/**
	 * Logs the request URI, then notifies the callback before the base class handles the start.
	 */
	@Override
	public void onStart() { 
		LogUtils.i("REQUEST start " +getRequestURI().toString());
		if( callback != null )
			callback.onStart();
		super.onStart();
	}
	
	@Override
	public void onFinish() { 
		if( callback != null )
			callback.onFinish();
		super.onFinish();
	}
	
	
}

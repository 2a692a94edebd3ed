/*
 * Interceptor that, for a ResponseProtocol whose status is exactly "relogin", calls
 * UIUtils.relogin and returns true so later interceptors are skipped; any other object or status
 * returns false.
 */
package com.dalmelia.zmgm.http;

import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.utils.UIUtils;

/**
 * 用于重新登陆的拦截器
 *
 */
public class ReloginIntercepter implements JSONHandeIntercepter {

	@Override
	public boolean onIntercepter(Object object) {
		if( object instanceof ResponseProtocol ){
			if(!"relogin".equals(((ResponseProtocol)object).getStatus())){
				return false;
			}else{
				UIUtils.relogin();
				return true;
			}
		}
		return false;
	}

}

/* Stand-in for the Umeng social SDK (not served by any registry): settings of a social service. */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.SinaSsoHandler;

public class SocializeConfig {
	private boolean showToast = true;
	private SinaSsoHandler ssoHandler;

	public void closeToast() {
		showToast = false;
	}

	public void setSsoHandler(SinaSsoHandler ssoHandler) {
		this.ssoHandler = ssoHandler;
	}
}

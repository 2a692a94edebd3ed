/* Stand-in for the Umeng social SDK (not served by any registry): settings of a social service, accepted and not kept. */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.SinaSsoHandler;

public class SocializeConfig {
	public void closeToast() {
	}

	public void setSsoHandler(SinaSsoHandler ssoHandler) {
	}
}

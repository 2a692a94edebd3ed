/* Stand-in for the Umeng social SDK (not served by any registry): the platforms the app shares to and signs in with. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE;

	/** Request code of the platform's activity results. */
	public int getReqCode() {
		return 5650 + ordinal();
	}
}

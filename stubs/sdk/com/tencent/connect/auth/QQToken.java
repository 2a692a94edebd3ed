/* Stand-in for the Tencent QQ connect SDK (not served by any registry): the signed-in QQ user's openid. */
package com.tencent.connect.auth;

public class QQToken {
	private String openId;

	public QQToken(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}

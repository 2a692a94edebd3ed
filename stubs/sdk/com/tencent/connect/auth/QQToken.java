/* Stand-in for the Tencent QQ connect SDK (not served by any registry): the signed-in QQ user's openid and token. */
package com.tencent.connect.auth;

public class QQToken {
	private String openId;
	private String accessToken;

	public QQToken(String openId, String accessToken) {
		this.openId = openId;
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}
}

/*
 * Build-specific keys for third-party platforms, read by enum constant through getConfig.
 */
package com.dalmelia.zmgm;

/**
 * 按构建区分的配置（第三方平台的 key）
 */
public class Config {

	/**
	 * 配置项及其取值。QQ、新浪微博的 key 在各自平台注册，这里没有，取值为空。
	 */
	public enum ConfigKey {
		QQ_APP_ID(""),
		SINA_APP_KEY("");

		private final String value;

		ConfigKey(String value) {
			this.value = value;
		}
	}

	public static String getConfig(ConfigKey key) {
		return key.value;
	}
}

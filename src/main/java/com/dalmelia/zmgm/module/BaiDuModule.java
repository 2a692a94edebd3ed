/*
 * Stand-in: the Baidu location service is a device service that is not here, so this module
 * reports no city. PublishActivity then shows an empty position and the post carries no city
 * (the same as "位置保密").
 */
package com.dalmelia.zmgm.module;

/**
 * 定位模块：提供发布动态时的城市
 */
public class BaiDuModule extends BaseModule<Void> {

	private static String city;

	/**
	 * 当前城市，未定位到时为 null
	 */
	public static String getCity() {
		return city;
	}
}

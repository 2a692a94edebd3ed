/*
 * Exposes a static city that stays null, since nothing here assigns it.
 */
package com.dalmelia.zmgm.module;

/**
 * 定位模块：提供发布动态时的城市。
 * 这里没有定位服务，定位不到城市：发布页的位置为空，动态不带城市（同“位置保密”）。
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

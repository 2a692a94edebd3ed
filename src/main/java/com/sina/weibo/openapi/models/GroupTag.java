/*
 * Group tag model; parse returns null for null JSON, else a new GroupTag.
 */
package com.sina.weibo.openapi.models;

import org.json.JSONObject;

public class GroupTag {

	public String tag;

	public static GroupTag parse(JSONObject jsonObject) {
		if (null == jsonObject) {
			return null;
		}
		GroupTag gt = new GroupTag();
		return gt;
	}
}

package com.sina.weibo.openapi.models;

import org.json.JSONObject;

/**
 * Parser contract: both overloads return null on failure instead of throwing.
 */
public interface IParseable {

	/**
	 * 解析Json字符串，<font color="red">注意，当解析失败的时候，请返回为null</font>
	 * 
	 * @param jsonString
	 */
	public Object parse(String jsonString);

	/**
	 * 解析Json，return null if error occurs!
	 * 
	 * @param jsonObject
	 */
	public Object parse(JSONObject jsonObject);

}

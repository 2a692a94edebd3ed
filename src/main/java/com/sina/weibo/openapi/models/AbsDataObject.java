/*
 * Base for JSON models: parse(String) builds a JSONObject and passes it to parse(JSONObject),
 * which returns null here; null, empty or malformed text also yields null.
 */
package com.sina.weibo.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsDataObject implements IParseable{

	@Override
	public Object parse(JSONObject json) {
		return null;
	}
	
	@Override
	public Object parse(String jsonString) {
		Object obj = null;
		if (TextUtils.isEmpty(jsonString)) {
            return obj;
        }
		try {
			JSONObject json = new JSONObject(jsonString);
			obj = parse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

}

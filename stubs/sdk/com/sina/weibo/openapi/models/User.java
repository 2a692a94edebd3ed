/* Stand-in for the Sina Weibo open API's user model (not served by any registry); follows GroupTag's pattern (public fields, static parse). */
package com.sina.weibo.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only three fields are parsed, while the SDK's model also has id, screen_name and many more.
 */
public class User {

	public String name;
	/** "f" or "m"; null when the answer has none. */
	public String gender;
	public String profile_image_url;

	/**
	 * Returns null for empty or malformed input.
	 */
	public static User parse(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			return parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static User parse(JSONObject jsonObject) {
		if (null == jsonObject) {
			return null;
		}
		User user = new User();
		user.name = jsonObject.optString("name", null);
		user.gender = jsonObject.optString("gender", null);
		user.profile_image_url = jsonObject.optString("profile_image_url", null);
		return user;
	}
}

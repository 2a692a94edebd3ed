/* Stand-in for the Sina Weibo SDK (not served by any registry): the in-memory state the other stand-in classes answer from. Nothing talks to the network. */
package com.sina.weibo.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeiboStandIn {
	/** The stand-in user every sign-in answers with (numeric: the app parses it as a long). */
	public static final String UID = "1000000001";
	public static final String TOKEN = "wb-standin-token-1";
	/** Seconds a stand-in token stays valid. */
	public static final String EXPIRES_IN = "86400";
	/** Avatars point at loopback, never at an outside host. */
	public static final String AVATAR_URL = "http://127.0.0.1/standin/wb/";

	/** Switch for tests: when true, sign-ins answer onCancel instead of onComplete. */
	public static boolean cancelAuth = false;
	/** Switch for tests: when true, sign-ins answer onWeiboException instead of onComplete. */
	public static boolean failAuth = false;
	/** Switch for tests: when true, every open API call answers onWeiboException, as with no network. */
	public static boolean offline = false;

	private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, List<String>> friends = new HashMap<String, List<String>>();
	private static final List<JSONObject> statuses = new ArrayList<JSONObject>();

	static {
		// The signed-in user follows three others
		List<String> mine = new ArrayList<String>();
		mine.add("1000000002");
		mine.add("1000000003");
		mine.add("1000000004");
		friends.put(UID, mine);
	}

	/**
	 * The user record of a uid, made on first use: name "wb-standin-<n>", gender "f".
	 * Tests may change its fields (e.g. put("gender", "m")).
	 */
	public static JSONObject user(String uid) {
		JSONObject user = users.get(uid);
		if (user == null) {
			user = new JSONObject();
			try {
				user.put("id", Long.parseLong(uid));
				user.put("name", "wb-standin-" + (Long.parseLong(uid) - 1000000000L));
				user.put("gender", "f");
				user.put("profile_image_url", AVATAR_URL + uid + ".png");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			users.put(uid, user);
		}
		return user;
	}

	/** The users a uid follows, in the order added. */
	public static List<JSONObject> friends(String uid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		List<String> ids = friends.get(uid);
		if (ids != null) {
			for (String id : ids) {
				list.add(user(id));
			}
		}
		return list;
	}

	/** Keeps a new status of uid and returns it; pic is the picture URL or null. */
	public static JSONObject postStatus(String uid, String text, String pic) {
		JSONObject status = new JSONObject();
		try {
			status.put("id", statuses.size() + 1);
			status.put("created_at", new Date().toString());
			status.put("text", text);
			if (pic != null) {
				status.put("original_pic", pic);
			}
			status.put("user", user(uid));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		statuses.add(status);
		return status;
	}

	/** Statuses posted so far, oldest first. */
	public static List<JSONObject> statuses() {
		return statuses;
	}
}

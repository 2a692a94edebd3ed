/* Stand-in for the Sina Weibo open API (not served by any registry): friends/list answered from the in-memory WeiboStandIn state. */
package com.sina.weibo.openapi.legacy;

import com.sina.weibo.openapi.AbsOpenAPI;
import com.sina.weibo.sdk.WeiboStandIn;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class FriendshipsAPI extends AbsOpenAPI {

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * Page cursor (from 0) of count users that uid follows, answered as
	 * {"users":[{"id","name","gender","profile_image_url"}...],"total_number":n}.
	 */
	public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		// The answer has no next_cursor or previous_cursor, and trimStatus is ignored.
		if (!checkToken(listener)) {
			return;
		}
		List<JSONObject> all = WeiboStandIn.friends(String.valueOf(uid));
		JSONArray users = new JSONArray();
		for (int i = cursor * count; i < all.size() && i < (cursor + 1) * count; i++) {
			users.put(all.get(i));
		}
		JSONObject result = new JSONObject();
		try {
			result.put("users", users);
			result.put("total_number", all.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onComplete(result.toString());
	}
}

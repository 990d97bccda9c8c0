package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Weibo SDK: a user as users/show gives it.
 */
public class User {
	public String id;
	public String screen_name;

	/**
	 * @return null for a body that is no user (not JSON, or without an id)
	 */
	public static User parse(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			if (!jo.has("id")) {
				return null;
			}
			User user = new User();
			user.id = jo.getString("id");
			user.screen_name = jo.optString("screen_name", null);
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}

package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Weibo SDK: the service's error answer.
 */
public class ErrorInfo {
	public String error;
	public String error_code;

	/**
	 * @return null for a text that is not JSON
	 */
	public static ErrorInfo parse(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			ErrorInfo info = new ErrorInfo();
			info.error = jo.optString("error", null);
			info.error_code = jo.optString("error_code", null);
			return info;
		} catch (JSONException e) {
			return null;
		}
	}
}

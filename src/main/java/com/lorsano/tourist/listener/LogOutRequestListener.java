/*
 * Receives the reply to a logout request. A non-empty reply is parsed as a JSON object and its
 * "result" string is read. An empty reply is skipped, and a request exception is ignored.
 */
package com.lorsano.tourist.listener;

import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LogOutRequestListener implements RequestListener {
	@Override
	public void onComplete(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				// If "result" is missing, JSONException is caught and printed.
				obj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
	}
}

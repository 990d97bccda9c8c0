package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in SDK (a sign-in service, not rebuilt). A login answers as for a
 * user who cancels, unless a test handed it the service's answer with answerLogin. The session is
 * the token and openid given to it, valid until the token expires.
 */
public class Tencent {
	private static JSONObject loginAnswer;

	private String accessToken;
	private long expiresAt;
	private String openId;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Test-only: the service's answer to the next login, such as
	 * {"openid":…,"access_token":…,"expires_in":…}.
	 */
	public static void answerLogin(JSONObject answer) {
		loginAnswer = answer;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		JSONObject answer = loginAnswer;
		loginAnswer = null;
		if (answer == null) {
			listener.onCancel();
		} else {
			listener.onComplete(answer);
		}
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	public void logout(Context context) {
		accessToken = null;
		openId = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's authorisation (a sign-in service, not rebuilt). Web authorisation
 * answers as for a user who cancels, unless a test handed it the service's answer with
 * answerAuthorize.
 */
public class SsoHandler {
	private static Bundle authorizeAnswer;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/**
	 * Test-only: the service's answer (uid, access_token, expires_in) to the next authorisation.
	 */
	public static void answerAuthorize(Bundle values) {
		authorizeAnswer = values;
	}

	public void authorizeWeb(WeiboAuthListener listener) {
		Bundle answer = authorizeAnswer;
		authorizeAnswer = null;
		if (answer == null) {
			listener.onCancel();
		} else {
			listener.onComplete(answer);
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

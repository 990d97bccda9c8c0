/*
 * Handles the result of a QQ login. A complete response stores the token and openid on the Tencent
 * instance and calls afterLogin in the main page, while errors and cancels do nothing.
 */
package com.lorsano.tourist.listener;

import android.text.TextUtils;

import com.lorsano.tourist.MainActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登录回调：保存令牌和openid，并通知页面afterLogin
 */
public class BaseUiListener implements IUiListener {

	private MainActivity main;
	private Tencent mTencent;

	public BaseUiListener(MainActivity main, Tencent tencent) {
		this.main = main;
		this.mTencent = tencent;
	}

	/**
	 * 应答缺少令牌、有效期或openid时，页面不被调用
	 */
	@Override
	public void onComplete(Object response) {
		// The response must be a JSONObject, or the cast throws.
		JSONObject jo = (JSONObject) response;
		String token = jo.optString("access_token");
		String expires = jo.optString("expires_in");
		String openId = jo.optString("openid");
		// optString yields an empty string for a missing key, so isEmpty rejects both absent and
		// empty values.
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
			mTencent.setAccessToken(token, expires);
			mTencent.setOpenId(openId);
			// The openid is placed inside a single-quoted JavaScript string literal.
			main.webView.loadUrl("javascript:afterLogin('qq','" + openId + "',null)");
		}
	}

	@Override
	public void onError(UiError e) {
	}

	@Override
	public void onCancel() {
	}
}

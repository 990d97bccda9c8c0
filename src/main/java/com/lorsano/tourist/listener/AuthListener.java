package com.lorsano.tourist.listener;

import android.os.Bundle;
import android.text.TextUtils;

import com.lorsano.tourist.MainActivity;
import com.lorsano.tourist.loginlogout.UsersAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

/**
 * After Weibo authorization, fetches the user and passes id and screen name to the page's
 * afterLogin.
 */
public class AuthListener implements WeiboAuthListener {

	MainActivity main;
	String appKey;

	public AuthListener(MainActivity mainActivity, String key) {
		this.main = mainActivity;
		this.appKey = key;
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
		// If the token is missing or invalid, the page is not called.
		if (accessToken != null && accessToken.isSessionValid()) {
			UsersAPI mUsersAPI = new UsersAPI(main, appKey, accessToken);
			mUsersAPI.show(Long.parseLong(accessToken.getUid()), mListener);
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes go first so escapes added later aren't doubled. For example, a'b becomes
		// a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty response leaves the page uncalled. An unparsable user or a failed request
			// reports nulls.
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);
				if (user != null) {
					main.webView.loadUrl("javascript:afterLogin('sina','" + escapeJs(user.id) + "','" + escapeJs(user.screen_name) + "')");
				} else {
					main.webView.loadUrl("javascript:afterLogin(null,null,null)");
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			// As for an unparsable user, the page is told the login gave no user
			main.webView.loadUrl("javascript:afterLogin(null,null,null)");
		}
	};

	@Override
	public void onWeiboException(WeiboException e) {
	}

	@Override
	public void onCancel() {
	}
}

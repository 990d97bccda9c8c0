package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboService;

/**
 * Stand-in for the Weibo SDK: revokes the token through the stand-in service.
 */
public class LogoutAPI {

	public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void logout(RequestListener listener) {
		WeiboService.request("oauth2/revokeoauth2", listener);
	}
}

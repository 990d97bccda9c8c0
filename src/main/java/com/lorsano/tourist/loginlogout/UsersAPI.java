/*
 * Sends the Weibo user-info request for one uid through WeiboService, which delivers the response
 * to the given listener.
 */
package com.lorsano.tourist.loginlogout;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboService;

/**
 * 微博用户接口
 */
public class UsersAPI {
	private static final String API_SHOW = "users/show";

	/**
	 * 请求只带用户id：微博服务（stubs中的替身）不核对应用和令牌，这里不保存
	 */
	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	/**
	 * 获取用户信息，应答交给listener
	 */
	public void show(long uid, RequestListener listener) {
		// A uid of 123 gives the path "users/show?uid=123".
		WeiboService.request(API_SHOW + "?uid=" + uid, listener);
	}
}

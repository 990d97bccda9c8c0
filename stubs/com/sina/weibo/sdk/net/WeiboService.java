package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Weibo open API service (a sign-in service, not rebuilt). It can't be reached,
 * unless a test handed it the answer to a request with answer.
 */
public class WeiboService {
	private static final Map<String, String> answers = new HashMap<String, String>();

	/**
	 * Test-only: the body the service gives for request, such as "users/show?uid=1" or
	 * "oauth2/revokeoauth2"; null takes the answer back.
	 */
	public static synchronized void answer(String request, String body) {
		if (body == null) {
			answers.remove(request);
		} else {
			answers.put(request, body);
		}
	}

	public static void request(String request, RequestListener listener) {
		String body;
		synchronized (WeiboService.class) {
			body = answers.get(request);
		}
		if (body == null) {
			listener.onWeiboException(new WeiboException("service not reachable: " + request));
		} else {
			listener.onComplete(body);
		}
	}
}

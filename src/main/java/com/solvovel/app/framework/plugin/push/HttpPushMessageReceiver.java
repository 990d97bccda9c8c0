/*
 * The factory returns this receiver for the http push type. Its base constructor parses
 * conf/plugin-push.xml, while startup, restart and register each report false and stop does
 * nothing.
 */
package com.solvovel.app.framework.plugin.push;

import android.content.Context;

public class HttpPushMessageReceiver extends PushMessageReceiver {

	private static HttpPushMessageReceiver messageReceiver;

	private HttpPushMessageReceiver(Context _context) {
		super(_context);
	}

	public static HttpPushMessageReceiver instance(Context _context) {
		if (messageReceiver == null) {
			messageReceiver = new HttpPushMessageReceiver(_context);
		}
		return messageReceiver;
	}

	@Override
	public boolean startup() {
		return false;
	}

	@Override
	public boolean restart() {
		return false;
	}

	@Override
	public void stop() {
	}

	@Override
	public boolean register() {
		return false;
	}

}

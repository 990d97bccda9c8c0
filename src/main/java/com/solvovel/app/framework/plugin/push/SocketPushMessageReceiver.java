/*
 * The factory returns this receiver for the socket push type. Beyond the configuration parsing in
 * its base constructor it does nothing: startup, restart and register each return false and stop
 * is empty.
 */
package com.solvovel.app.framework.plugin.push;

import android.content.Context;

public class SocketPushMessageReceiver extends PushMessageReceiver {

	private static SocketPushMessageReceiver messageReceiver;

	private SocketPushMessageReceiver(Context context) {
		super(context);
	}

	public static SocketPushMessageReceiver instance(Context _context) {
		if (messageReceiver == null) {
			messageReceiver = new SocketPushMessageReceiver(_context);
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

/*
 * On a connectivity broadcast, asks the configured push receiver to restart when the active
 * network is connected. For the XMPP receiver this reconnects and logs in only if its client is
 * not connected.
 */
package com.solvovel.app.framework.plugin.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**********************
 * <pre>
 * 监听网络状态广播接收者
 * </pre> 
 **********************/
public class PushNetworkBroadcastReceiver extends BroadcastReceiver {

	@Override public void onReceive(Context _context, Intent _intent) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

			// Nothing happens on disconnection. Any exception, including a null receiver when
			// configuration fails, is caught and printed.
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				PushMessageReceiver messageReceiver = PushMessageReceiverFactory.getReceiver(_context);
				messageReceiver.restart();
				if(mobileNetInfo.isConnected()||wifiNetInfo.isConnected()){
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

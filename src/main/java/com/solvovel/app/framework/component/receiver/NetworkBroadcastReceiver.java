package com.solvovel.app.framework.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The branch below is entered only when an active network is connected and mobile data is
        // not, so the active link is taken to be Wi-Fi. A device without a mobile or Wi-Fi radio
        // has no info for it.
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        // 无可用网络时 netInfo 为 null
        if (netInfo != null && netInfo.isConnected() && (mobiNetInfo == null || !mobiNetInfo.isConnected())) {
                // use wifi
        	if (wifiNetInfo != null) {
        		wifiNetInfo.isConnected();
        	}
        	
        }
	}

}

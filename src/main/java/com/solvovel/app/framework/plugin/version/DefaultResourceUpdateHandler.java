/*
 * Wraps a ResourceVersionManager built from the given Context and Handler. checkResourceUpgrade
 * performs the server lookup and only logs when a newer version exists, and installResource has an
 * empty body.
 */
package com.solvovel.app.framework.plugin.version;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class DefaultResourceUpdateHandler{
	
	private VersionManager vManager;
	
	private String TAG = DefaultResourceUpdateHandler.class.toString();

	/**
	 * @param handler 接收资源包下载进度的Handler
	 */
	public DefaultResourceUpdateHandler(Context context, Handler handler) {
		vManager = new ResourceVersionManager(context, handler);
	}

	public void checkResourceUpgrade() {
		if(vManager.isUpgradeAvailable()){
			Log.i(TAG, "检测到应用资源包邮更新！");
		}
	}
	
	
	public void installResource() {
	}
}

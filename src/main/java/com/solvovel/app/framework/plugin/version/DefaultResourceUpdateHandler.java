package com.solvovel.app.framework.plugin.version;

import android.util.Log;

public class DefaultResourceUpdateHandler{
	
	private VersionManager vManager;
	
	private String TAG = DefaultResourceUpdateHandler.class.toString();

	public void checkResourceUpgrade() {
		if(vManager.isUpgradeAvailable()){
			Log.i(TAG, "检测到应用资源包邮更新！");
		}
	}
	
	
	public void installResource() {
	}
}

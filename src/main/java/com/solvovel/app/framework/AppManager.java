/*
 * Holds the app's initialization state in a static flag. initApp loads properties, runs
 * AppInit.init and records its result. An exception is logged and leaves the flag as it was before
 * the call.
 */
package com.solvovel.app.framework;

import android.content.Context;
import android.util.Log;

import com.solvovel.app.framework.component.service.BaseServiceManager;
import com.solvovel.app.framework.util.PropertiesUtil;

public class AppManager {
	private static String TAG = AppManager.class.toString();
	/** 是否初始化 */
	private static boolean INITED = false;
	
	
	/**
	 * 应用初始化
	 * 
	 * @param _context
	 * @return
	 */
	public static boolean initApp(Context _context) {
		PropertiesUtil.loadProperties(_context);
		try {
			INITED = AppInit.init(_context);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return INITED;
	}

	/**
	 * 重新加载配置文件
	 * 
	 * @param _context
	 */
	public static void reloadConfig(Context _context) {
		// 重新加载
		initApp(_context);
	}

	/**
	 * 应用终止
	 * 
	 * @param _context
	 */
	public static void destoryApp(Context _context) {
		// 停止后台服务
		BaseServiceManager.stopService(_context);
	}

	/**
	 * 应用状态判断
	 * 
	 * @return
	 */
	public static boolean isInited() {
		// Reports the result of the most recent initApp call that did not throw.
		return INITED;
	}

}

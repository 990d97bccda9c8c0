/*
 * Lets the web page set push credentials and switch notifications. pushRegister and pushLogin both
 * copy the user name and password into the push receiver's settings, call register, then bind
 * SdBaseService. They differ in that pushRegister binds and returns true only when register
 * succeeds, while pushLogin ignores register's result. The notification methods are static
 * pass-throughs to PushSwitch.
 */
package com.solvovel.app.framework.web.object;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solvovel.app.framework.component.service.SdBaseService;
import com.solvovel.app.framework.component.service.SdBaseServiceConnector;
import com.solvovel.app.framework.plugin.push.PushMessageReceiverFactory;
import com.solvovel.app.framework.plugin.push.PushSwitch;
import com.solvovel.app.framework.web.core.SdHybridAppPlugin;
import com.solvovel.app.framework.web.core.SdWebActivity;

/*
 * 类描述：Web功能，用于推送
 */
public class JS_PushSetting extends SdHybridAppPlugin implements Cloneable {

	public static final String JS_OBJECT_NAME = "push";

	public JS_PushSetting(WebView webView, SdWebActivity activity) {
		super(webView, activity);
	}
	
	@JavascriptInterface
	public boolean pushRegister(String userName, String password){
		// Stays false when register fails or anything throws; exceptions are printed, not passed
		// to the page.
		boolean result = false;
		try {
			PushMessageReceiverFactory.getReceiver(activity).getSetting().setUserName(userName);
			PushMessageReceiverFactory.getReceiver(activity).getSetting().setPassword(password);
			// 用户注册
			if(PushMessageReceiverFactory.getReceiver(activity).register()){
				// 通过bindService启动本地服务
				Intent intent = new Intent(activity, SdBaseService.class);
				// The connector is tagged with this plugin's object name, and bindService gets
				// flags 0.
				activity.bindService(intent, new SdBaseServiceConnector(JS_PushSetting.JS_OBJECT_NAME), 0);
				result = true;
			}else{
				Log.v(JS_PushSetting.class.toString(), "openfire 用户注册失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@JavascriptInterface
	public boolean pushLogin(String userName, String password){
		boolean result = false;
		try {
			PushMessageReceiverFactory.getReceiver(activity).getSetting().setUserName(userName);
			PushMessageReceiverFactory.getReceiver(activity).getSetting().setPassword(password);
			Intent intent = new Intent(activity, SdBaseService.class);
			// 用户登录
			PushMessageReceiverFactory.getReceiver(activity).register();
			activity.bindService(intent, new SdBaseServiceConnector(JS_PushSetting.JS_OBJECT_NAME), 0);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public void pushLogout(){
		
	}
	
	@JavascriptInterface
	public static void openNotification(){
		PushSwitch.openNotification();
	}
	
	@JavascriptInterface
	public static void closeNotification(){
		PushSwitch.closeNotification();
	}
	
	@JavascriptInterface
	public static void openNotificationSound(){
		PushSwitch.openNotificationSound();
	}
	
	@JavascriptInterface
	public static void closeNotificationSound(){
		PushSwitch.closeNotificationSound();
	}
	
	/**
	 * Returns PushSwitch's current notification flag; notificationSound does the same for the
	 * sound flag.
	 */
	@JavascriptInterface
	public static boolean notification(){
		return PushSwitch.notification();
	}
	
	@JavascriptInterface
	public static boolean notificationSound(){
		return PushSwitch.notificationSound();
	}

	@Override
	public String getObjectName() {
		return JS_OBJECT_NAME;
	}
}

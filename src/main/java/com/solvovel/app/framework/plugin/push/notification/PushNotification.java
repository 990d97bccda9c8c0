/*
 * Posts a system notification whose tap fires a stored Intent, through one shared instance.
 * getInstance overwrites the static id, Intent and Context on every call, while the
 * NotificationManager comes from the Context of the first call only. notify reads whatever the
 * latest getInstance stored, so getInstance must be called first with the intended arguments.
 */
package com.solvovel.app.framework.plugin.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvovel.app.framework.plugin.push.PushSwitch;

/**
 * @Description: 实现PUSH消息推送
 * 单例模式
 * 
 */
public class PushNotification {
	
	/**
	 * 一个通知显示的唯一ID
	 */
	private static int NOTIFICATIONS_ID;
	
	private static Intent intent;
	
	private static Context context;
	
	public static PushNotification pushNotification;
	
	public static NotificationManager mNotificationManager;
	
	private PushNotification(Context _contex)
	{
		// 获取系统的通知管理器
		mNotificationManager = (NotificationManager) _contex
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static PushNotification getInstance(int _NOTIFICATIONS_ID, Intent _intent, Context _context){
		NOTIFICATIONS_ID = _NOTIFICATIONS_ID;
		intent = _intent;
		context = _context;
		if(pushNotification == null){
			pushNotification = new PushNotification(_context);
		}
		return pushNotification;
	}

	/**
	 * 发出通知
	 * @param tickerText
	 * @param title
	 * @param content
	 * @param drawable
	 */
	public void notify(String tickerText, String title,
			String content, int drawable){
		// 创建一个通知
		Notification mNotification = new Notification(
				drawable, tickerText,
				System.currentTimeMillis());

		// 点击后自动取消通知
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Sound is added only when PushSwitch.notificationSound() is on. The PendingIntent below
		// uses request code 0 and flags 0, so an existing matching PendingIntent is returned as it
		// is.
		if(PushSwitch.notificationSound()){
			mNotification.defaults |= Notification.DEFAULT_SOUND;
		}
		// 用户触发了该通知后，启动此Intent意图
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				0,
				intent, 0);
		// 设置显示该条通知的详细信息
		mNotification.setLatestEventInfo(
				context, title,
				content, contentIntent);
		// 发出该通知
		mNotificationManager.notify(
				NOTIFICATIONS_ID, mNotification);
	}

}

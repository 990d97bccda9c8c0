/*
 * Static flags for whether push notifications are shown and whether they play a sound. Both start
 * as true and hold whatever was last set for the life of the process, shared by every caller.
 */
package com.solvovel.app.framework.plugin.push;

/**********************
 * <pre>
 * 消息推送开关设置
 * </pre> 
 **********************/
public class PushSwitch {

	private static boolean SWITCH_NOTIFICATION = true;
	private static boolean SWITCH_NOTIFICATION_SOUND = true;

	public static void openNotification() {
		SWITCH_NOTIFICATION = true;
	}

	public static void closeNotification() {
		SWITCH_NOTIFICATION = false;
	}

	public static void openNotificationSound() {
		SWITCH_NOTIFICATION_SOUND = true;
	}

	public static void closeNotificationSound() {
		SWITCH_NOTIFICATION_SOUND = false;
	}

	/**
	 * 获取信息推送是否开启标识，true：推送开启，否则：关闭
	 */
	public static boolean notification() {
		return SWITCH_NOTIFICATION;
	}

	/**
	 * 获取信息推送是否开启声音提示标识，true：推送开启，否则：关闭
	 */
	public static boolean notificationSound() {
		return SWITCH_NOTIFICATION_SOUND;
	}

}

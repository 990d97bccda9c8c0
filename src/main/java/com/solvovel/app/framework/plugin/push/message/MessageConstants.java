/*
 * Integer codes for push message kinds and push transports. The two groups share the values 1 and
 * 2, so compare each code only within its own group.
 */
package com.solvovel.app.framework.plugin.push.message;

public class MessageConstants {
	
	public static final int PUSH_MSG_APK_UPGRADE = 1;
	
	public static final int PUSH_MSG_RESOURCE_UPGRADE = 2;
	
	/**
	 * 推送方式：SMACK(XMPP)服务
	 */
	public static final int PUSH_TYPE_SMACK = 2;
	
	/**
	 * 推送方式：Socket服务
	 */
	public static final int PUSH_TYPE_SOCKET = 3;
	
	/**
	 * 推送方式：Http服务
	 */
	public static final int PUSH_TYPE_HTTP = 1;
	
}

/*
 * Declares a single callback that takes a Context, a parsed push Message and an Activity class,
 * which DefaultMessageHandler turns into a system notification.
 */
package com.solvovel.app.framework.plugin.push.handler;

import android.app.Activity;
import android.content.Context;

import com.solvovel.app.framework.plugin.push.message.Message;

public interface MessageHandler {

	/**
	 * 处理推送消息
	 * @param _context
	 * @param msg
	 * @param _dstActivity
	 */
	public abstract void handle(Context _context, Message msg,
			Class<Activity> _dstActivity);

}

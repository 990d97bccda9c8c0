/*
 * Turns a parsed push Message into a system notification through the shared PushNotification. This
 * happens only when PushSwitch.notification() is on and the title is non-null and non-empty;
 * otherwise the message is dropped without notice.
 */
package com.solvovel.app.framework.plugin.push.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solvovel.app.framework.config.AppConfig;
import com.solvovel.app.framework.plugin.push.PushSwitch;
import com.solvovel.app.framework.plugin.push.message.Message;
import com.solvovel.app.framework.plugin.push.notification.PushNotification;

public class DefaultMessageHandler implements MessageHandler {

	@Override
	public void handle(Context _context, Message msg,
			Class<Activity> _dstActivity) {
		if(PushSwitch.notification() && msg.getTitle()!=null && !"".equals(msg.getTitle())){
			//生成Intent，没有目标Activity时点击通知不打开界面
			Intent intent = new Intent();
			if(_dstActivity != null){
				intent = new Intent(_context, _dstActivity);
				// SINGLE_TOP reuses the target activity when it is already on top, and NEW_TASK
				// lets it start from a non-Activity Context such as a service.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			//发送推送
			PushNotification pushNotification = 
				PushNotification.
				getInstance(1, intent, _context);
			// Id 1 is passed every time, so each new message replaces the previous notification.
			// The title also serves as the ticker text.
			pushNotification.notify(msg.getTitle(), 
					msg.getTitle(), msg.getContent(),
					AppConfig.getInteger(AppConfig.Params.DEFAULT_NOTIFICATION_DRAWABLE));
		}
	}

}

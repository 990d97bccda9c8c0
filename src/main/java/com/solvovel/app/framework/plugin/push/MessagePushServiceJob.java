/*
 * Service job that starts the configured push receiver on execute and stops it on finish.
 */
package com.solvovel.app.framework.plugin.push;

import android.content.Context;

import com.solvovel.app.framework.component.service.BaseServiceJob;

/**********************
 * <pre>
 * 消息推送业务类
 * </pre> 
 **********************/
public class MessagePushServiceJob extends BaseServiceJob {

	@Override
	public void execute(Context _context) {
		// The cast assumes push-type is xmpp; any other type fails here.
		SmackPushMessageReceiver receiver = (SmackPushMessageReceiver) PushMessageReceiverFactory
				.getReceiver(_context);
		receiver.startup();
	}

	@Override
	public void finish(Context _context) {
		PushMessageReceiver receiver = PushMessageReceiverFactory
				.getReceiver(_context);
		receiver.stop();
	}
}

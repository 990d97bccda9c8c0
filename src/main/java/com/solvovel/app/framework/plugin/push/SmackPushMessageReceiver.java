/*
 * Push receiver for the xmpp type, kept as one synchronized singleton. startup connects an
 * OpenfireClient to the configured host and port if needed and logs in. It then registers a
 * listener that turns each packet into a Message and passes it to the handler mapped to its code,
 * or to DefaultMessageHandler. restart reruns startup only when the client is missing or
 * disconnected, and stop disconnects and drops the client so the next startup builds a new one.
 */
package com.solvovel.app.framework.plugin.push;

import android.content.Context;

import com.solvovel.app.framework.common.SdLog;
import com.solvovel.app.framework.component.net.smack.OpenfireClient;
import com.solvovel.app.framework.plugin.push.handler.DefaultMessageHandler;
import com.solvovel.app.framework.plugin.push.message.Message;
import com.solvovel.app.framework.plugin.push.message.MessageAnalyzer;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**********************
 * <pre>
 * 基于Smack方式的XMPP推送
 * </pre> 
 **********************/
public class SmackPushMessageReceiver extends PushMessageReceiver {

	public static SmackPushMessageReceiver receiver;
	private OpenfireClient client;// Openfire客户端
	/**
	 * Packet XML longer than this many characters is cut before analysis; a 1500-character packet
	 * is analyzed as its first 1024.
	 */
	private int limit = 1024;

	private SmackPushMessageReceiver(Context context) {
		super(context);
	}

	public static synchronized SmackPushMessageReceiver instance(Context _context) {
		if (receiver == null) {
			receiver = new SmackPushMessageReceiver(_context);
		}
		return receiver;
	}

	@Override
	public boolean startup() {
		try {
			if (client == null) {
				client = new OpenfireClient();
			}
			// setting is null when the constructor's parse failed before creating it, so the file
			// is read again here.
			if (setting == null) {
				super.parseConfigure(context);
			}
				if(!client.isConnected()){
					if (!client.connectServer(setting.getHost(), setting.getPort())) {
						SdLog.w(TAG, "can not establish connection with openfire server!");
						return false;
					}
				}
				if (!client.login(setting.getUserName(), setting.getPassword())) {
					SdLog.w(TAG, "Login openfire failed!");
					return false;
				}
				client.registerPacketListener(new MessageReceiver());


		} catch (Exception e) {
			// A failed connection or login reports false, so restart tries again.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean restart() {
		boolean connected = false;
		// A connected client counts as success without another login.
		if (client != null && client.isConnected()) {
			connected = true;
		} else {
			SdLog.v(TAG, "连接异常，尝试重新连接登录！");
			connected = startup();
		}
		return connected;
	}

	@Override
	public void stop() {
		if (client != null) {
			client.disconnect();
		}
		client = null;
	}

	@Override
	public boolean register() {
		boolean regSuc = false;
		if (client == null) {
			client = new OpenfireClient();
		}
		if (setting == null) {
			super.parseConfigure(context);
		}
		// register connects when needed but, unlike startup, does not log in or add a listener.
		if (client.isConnected()) {
			regSuc = client.register(setting.getUserName(), setting
					.getPassword());

		} else {
			if (!client.connectServer(setting.getHost(), setting.getPort())) {
				SdLog.w(TAG, "can not establish connection with openfire server!");
				regSuc = false;
			} else {
				regSuc = client.register(setting.getUserName(), setting
						.getPassword());
			}

		}
		return regSuc;
	}

	private class MessageReceiver implements PacketListener {
		@Override public void processPacket(Packet pack) {
			SdLog.v(TAG, pack.toXML());
			try {
				Message msg = MessageAnalyzer.analyze(pack.toXML()
						.length() > limit ? pack.toXML().substring(0, limit)
								: pack.toXML());
				if (msg != null) {
					// A mapped handler gets null as its Activity class; the default handler gets
					// defaultActivityClass from the configuration.
					if (handlerMap.containsKey(msg.getCode())) {
						handlerMap.get(msg.getCode()).handle(context, msg, null);
					}
					else {
						DefaultMessageHandler handler = new DefaultMessageHandler();
						handler.handle(context, msg,defaultActivityClass);
					}
				}
			} catch (Exception e) {
				SdLog.e(TAG, "推送消息解析出错！");
				e.printStackTrace();
			}

		}
	}
}

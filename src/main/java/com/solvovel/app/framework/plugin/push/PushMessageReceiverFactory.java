/*
 * Chooses the push receiver singleton that matches the push-type setting in conf/plugin-push.xml.
 * The supported types are http, socket and xmpp, compared without regard to case.
 */
package com.solvovel.app.framework.plugin.push;

import android.content.Context;

import com.solvovel.app.framework.common.SdLog;

import java.io.IOException;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**********************
 * <pre>
 * 推送消息接收者工厂类
 * </pre> 
 **********************/
public class PushMessageReceiverFactory {

	private final static String TAG = PushMessageReceiverFactory.class.toString();

	private final static String PUSH_TYPE_XMPP = "xmpp";
	private final static String PUSH_TYPE_HTTP = "http";
	private final static String PUSH_TYPE_SOCKET = "socket";

	/**
	 * Cached after the first successful read, so later calls skip the file. Being public, it can
	 * be set beforehand to choose a type directly.
	 */
	public static String pushType;//当前推送的类型

	/**** 
	 * 根据当前系统配置文件conf/plugin-push.xml中进行当前配置的获取
	 * @param context
	 * @return PushMessageReceiver 当前系统配置的推送接收者
	 */
	public static PushMessageReceiver getReceiver(Context context) {
		PushMessageReceiver messageReceiver = null;
		InputStream is = null;
		SAXReader saxReader = new SAXReader();
		try {
			// A missing push-type element throws before pushType is assigned, so the file is read
			// again on the next call.
			if (pushType == null) {
				is = context.getAssets().open("conf/plugin-push.xml");
				Document doc = saxReader.read(is);
				Element root = doc.getRootElement();
				Element e_settings = root.element("settings");
				pushType = e_settings.element("push-type").getText();
			}
			if (PUSH_TYPE_HTTP.equalsIgnoreCase(pushType)) {
				messageReceiver = HttpPushMessageReceiver.instance(context);
			} else if (PUSH_TYPE_SOCKET.equalsIgnoreCase(pushType)) {
				messageReceiver = SocketPushMessageReceiver
						.instance(context);
			} else if (PUSH_TYPE_XMPP.equalsIgnoreCase(pushType)) {
				messageReceiver = SmackPushMessageReceiver.instance(context);
			} else {
				// An unsupported type is caught below like any parse error, so the method returns
				// null. Because pushType is already cached, every later call returns null too.
				throw new RuntimeException("不支持的推送类型！");
			}
		} catch (Exception e) {
			SdLog.e(TAG, "解析配置文件[conf/plugin-push.xml]出错！");
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return messageReceiver;
	}
}

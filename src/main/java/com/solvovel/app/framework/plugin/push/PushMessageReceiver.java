/*
 * Base for push receivers. The constructor loads conf/plugin-push.xml from assets into a
 * PushSetting, an optional default Activity class, and a map from message codes to handler
 * instances. Subclasses supply startup, restart, stop and register, and SmackPushMessageReceiver
 * dispatches incoming messages through handlerMap and defaultActivityClass.
 */
package com.solvovel.app.framework.plugin.push;

import android.app.Activity;
import android.content.Context;

import com.solvovel.app.framework.common.SdLog;
import com.solvovel.app.framework.plugin.push.handler.MessageHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**** 
 * 推送消息接收者基础类，一般不应被直接使用，而应该根据具体需求使用其子类
 */
public abstract class PushMessageReceiver {

	protected static final String TAG = PushMessageReceiver.class.toString();
	private static final String NAME_SEPERATOR = ",";
	protected Map<Integer, MessageHandler> handlerMap = new HashMap<Integer, MessageHandler>();
	protected PushSetting setting;
	protected Context context;
	protected Class<Activity> defaultActivityClass;

	public PushMessageReceiver(Context _context) {
		this.context = _context;
		parseConfigure(_context);
	}
	protected void parseConfigure(Context _context) {
		InputStream is = null;
		SAXReader saxReader = new SAXReader();
		// Any exception, such as a missing asset or a non-numeric port, ends parsing where it
		// happened. Fields and handlers read before it are kept, and a missing asset leaves
		// setting null. getSetting reuses an existing PushSetting, so a repeated parse overwrites
		// fields in the same object.
		try {
			is = _context.getAssets().open("conf/plugin-push.xml");
			Document doc = saxReader.read(is);
			Element root = doc.getRootElement();
			Element e_settings = root.element("settings");
			Element el;
			this.setting=getSetting();
			for (Iterator<Element> it = e_settings.elementIterator(); it.hasNext();) {
				el = it.next();
				if (el.getName().equalsIgnoreCase("server-ip")) {
					setting.setHost(el.getText());
				}
				else if (el.getName().equalsIgnoreCase("server-port")) {
					setting.setPort(Integer.parseInt(el.getText()));
				}
				else if (el.getName().equalsIgnoreCase("username")) {
					setting.setUserName(el.getText());
				}
				else if (el.getName().equalsIgnoreCase("password")) {
					setting.setPassword(el.getText());
				}
				else if(el.getName().equalsIgnoreCase("default-activity")){
					// An empty or absent value leaves defaultActivityClass null.
					if(el.getText()!=null&&!"".equals(el.getText()))
					defaultActivityClass = (Class<Activity>) Class.forName(el.getText());
				}
			}
			Element e_messages = root.element("messages");
			for (Iterator<Element> it = e_messages.elementIterator(); it
					.hasNext();) {
				el = it.next();
				if (el.getName().equalsIgnoreCase("message")) {
					// One message element may list several codes: name="1,,2" maps 1 and 2 to the
					// handler and skips the empty piece, while a space as in "1, 2" makes parseInt
					// throw. Each code gets its own handler instance, and a repeated code keeps
					// the last one.
					String[] names = el.attributeValue("name").split(
							NAME_SEPERATOR);
					for (String code : names) {
						if (!"".equals(code))
							handlerMap.put(Integer.parseInt(code),
									(MessageHandler) Class.forName(
											el.attributeValue("handler"))
											.newInstance());
					}
				}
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
	
	}
	public abstract boolean startup();
	public abstract boolean restart();
	public abstract void stop();

	public abstract boolean register();

	public void setHandlerMap(Map<Integer, MessageHandler> handlerMap) {
		this.handlerMap = handlerMap;
	}

	public Map<Integer, MessageHandler> getHandlerMap() {
		return handlerMap;
	}

	public PushSetting getSetting() {
		if(this.setting == null){
			this.setting = new PushSetting();
		}
		return setting;
	}
}

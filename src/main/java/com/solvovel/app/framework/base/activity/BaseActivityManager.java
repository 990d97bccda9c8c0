package com.solvovel.app.framework.base.activity;

import android.content.Context;

import com.solvovel.app.framework.common.SdLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 *解析xml配置文件，得到Activity任务并保存，供Activity使用
 */
public class BaseActivityManager {
	/**
	 * This is a static registry shared by all activities, filled on a background thread while the
	 * UI thread may walk it. A repeated name replaces the earlier job, and each parse makes new
	 * instances.
	 */
	public static Map<String,BaseActivityJob> jobMap = new ConcurrentHashMap<String,BaseActivityJob>();
	//添加Activity任务
	public static void addActivityJob(String name,BaseActivityJob activityJob) {
		jobMap.put(name, activityJob);
	}
	
	
	/**
	 * 解析conf/sdapp-framework.xml中的activity-jobs，实例化并登记各Activity任务
	 */
	static void parseActivityJob(Context _context) {
		//解析xml文件
		SAXReader saxReader = new SAXReader();
		InputStream is = null;
		
		try {
			is = _context.getAssets().open("conf/sdapp-framework.xml");
			//获取xml文件中的信息
			Document doc = saxReader.read(is);			
			// Without an activity-jobs element, jobs is null and the loop throws. That is caught
			// below and the map stays unchanged.
			Element jobs = doc.getRootElement().element("activity-jobs");
			for(Iterator<Element> it = jobs.elementIterator();it.hasNext();) {
				Element el = it.next();
				if(el.getName().equalsIgnoreCase("activity-job")) {
					// Each class needs a public no-argument constructor and must extend
					// BaseActivityJob. A bad entry is logged and skipped.
					try {
						addActivityJob(el.attributeValue("name"), (BaseActivityJob) Class.forName(el.attributeValue("class")).newInstance());
					} catch (Exception e) {
						SdLog.e("BaseActivityManager", "无法创建Activity任务[" + el.attributeValue("class") + "]");
						e.printStackTrace();
					}
				}
			}
		
		} catch(Exception e) {
			SdLog.e("BaseServiceManager", "解析配置文件[conf/plugin-framework.xml]出错！");
			e.printStackTrace();
		}finally{
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
		
	
}

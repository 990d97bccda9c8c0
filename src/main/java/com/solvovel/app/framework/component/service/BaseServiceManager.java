/*
 * Keeps a process-wide, name-keyed registry of background jobs and starts or stops the
 * SdBaseService that runs them. The registry is filled by addServiceJob, either called directly or
 * from parseServiceJob. parseServiceJob reads conf/sdapp-framework.xml from the assets and creates
 * an instance of each configured job class. SdBaseService reads the same map to start and finish
 * the jobs.
 */
package com.solvovel.app.framework.component.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solvovel.app.framework.common.SdLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class BaseServiceManager {
    /**
     * Shared with SdBaseService, which iterates it; a later entry under an existing name replaces
     * the earlier job.
     */
    static Map<String, BaseServiceJob> jobs = new HashMap<String, BaseServiceJob>();

    /**
     * 启动服务
     * 
     * @param _context
     * @return
     */
    public static boolean startService(Context _context) {
        Intent intent = new Intent(_context, SdBaseService.class);
        ComponentName component = _context.startService(intent);
        // A null component means the service could not be found or started, so false is returned.
        return component != null;
    }

    public static boolean stopService(Context _context) {
        Intent intent = new Intent(_context, SdBaseService.class);
        return _context.stopService(intent);
    }

    public static void addServiceJob(String name, BaseServiceJob job) {
        BaseServiceManager.jobs.put(name, job);
    }

    /**
     * 解析配置文件，获取service相关的后台任务
     * 
     * @param _context
     *            application上下文
     */
    static void parseServiceJob(Context _context) {
        SAXReader saxReader = new SAXReader();
        InputStream is = null;
        try {
            is = _context.getAssets().open("conf/sdapp-framework.xml");
            Document doc = saxReader.read(is);
            Element root = doc.getRootElement();
            // dom4j returns null when the root has no service-jobs child; the next line then
            // throws, and the outer catch logs it and leaves the registry unchanged.
            Element jobs = root.element("service-jobs");
            Element el = null;
            Iterator<Element> it = jobs.elementIterator();
            while (it.hasNext()) {
                el = it.next();
                // Only children named service-job (case ignored) are used. Each needs a name and a
                // class with a public no-argument constructor. A bad entry is logged and skipped.
                if (el.getName().equalsIgnoreCase("service-job")) {
                    try {
                        // The configured name becomes the map key, so parsing again swaps in new
                        // instances under the same names.
                        addServiceJob(el.attributeValue("name"),
                                (BaseServiceJob) Class.forName(el.attributeValue("class")).newInstance());
                    } catch (Exception e) {
                        SdLog.e("BaseServiceManager", "无法创建后台任务[" + el.attributeValue("class") + "]");
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            SdLog.e("BaseServiceManager", "解析配置文件[conf/plugin-framework.xml]出错！");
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
}

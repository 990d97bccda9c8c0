/*
 * Holds application settings in one static name-to-value map. load reads the AppConfig sections of
 * conf/sdapp-framework.xml from the assets once and marks success, so later calls return at once.
 * loadProperties can add entries from properties files. Entries are added first-wins, and the
 * typed getters convert the stored value's string form on each call.
 */
package com.solvovel.app.framework.config;

import android.content.Context;

import com.solvovel.app.framework.common.SdLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * APP 配置类
 */
public class AppConfig {
    private static final String TAG = AppConfig.class.toString();
    /**
     * Values from XML are trimmed strings; values from properties files are the Properties values
     * as loaded.
     */
    private static Map<String, Object> configs = new HashMap<String, Object>();
    public static AppConfig appConfig;
    /**
     * Stays false after a failed load, so the next load call tries again.
     */
    private static boolean INITED = false;

    private AppConfig() {}

    /**
     * 初始化AppConfig
     * 
     * @param _context
     *            application上下文
     * @return true-初始化成功，false-初始化失败
     */
    public static boolean load(Context _context) {
        if (INITED) {
            return INITED;
        } else {
            try {
                // 加载sdappXML文件
                AppConfig.loadXML("conf/sdapp-framework.xml", _context);
                INITED = true;
            } catch (Exception e) {
                INITED = false;
            }
            return INITED;
        }
    }

    /**
     * 重新加载配置，刷新配置
     * 
     * @return
     */
    public boolean reload(Context _context) {
        // Only the flag is cleared; configs keeps its entries, and because addConfig ignores
        // existing names, values already present keep their first value after a reload.
        INITED = false;
        return load(_context);
    }

    /**
     * 加载原始properties文件
     * 
     * @param propertiesPath
     */
    public void loadProperties(String propertiesPath, Context _context) {
        // PropertiesLoader merges conf/sdapp.properties with the given file before the entries are
        // copied, and any key already in configs keeps its earlier value.
        PropertiesLoader pl = new PropertiesLoader();
        Properties properties = pl.loadProperties(_context, propertiesPath);
        Set<Map.Entry<Object, Object>> props = properties.entrySet();
        for (Map.Entry<Object, Object> entry : props) {
            addConfig(entry.getKey().toString(), entry.getValue());
        }
    }

    /**
     * 加载原始xml文件，xml中只提取了AppConfig配置标签内容
     * 
     * @param xmlPath
     * @param _context
     */
    private static void loadXML(String xmlPath, Context _context) {
        SAXReader saxReader = new SAXReader();
        InputStream is = null;
        try {
            is = _context.getAssets().open(xmlPath);
            Document doc = saxReader.read(is);
            Element root = doc.getRootElement();
            Element el = null;
            Element config = null;
            Iterator<Element> it = root.elementIterator();
            Iterator<Element> itt = null;
            while (it.hasNext()) {
                el = it.next();
                // Every child of the root named AppConfig, case ignored, contributes: each of its
                // child elements becomes an entry keyed by tag name with trimmed text, so a
                // RUNTIME_PATH element holding " /data " adds RUNTIME_PATH = "/data".
                if (el.getName().equalsIgnoreCase("AppConfig")) {
                    itt = el.elementIterator();
                    while (itt.hasNext()) {
                        config = itt.next();
                        addConfig(config.getName(), config.getTextTrim());
                    }
                }
            }
        } catch (Exception e) {
            SdLog.e(TAG, "解析配置文件[conf/sdapp-framework.xml]出错！");
            e.printStackTrace();
            // load() reports the failure
            throw new RuntimeException(e);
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

    public void loadFile(String filePath) {
    }

    public static boolean addConfig(String name, Object value) {
        boolean isOk = false;
        // A duplicate name returns false and leaves the stored value unchanged, including a name
        // repeated within the same XML.
        if (!configs.containsKey(name)) {
            configs.put(name, value);
            isOk = true;
        }
        return isOk;
    }

    /**
     * 获取配置内对象
     * 
     * @param name
     * @return
     */
    public static Object getConfig(String name) {
        return configs.get(name);
    }

    /**
     * 获取配置内字符窜
     * 
     * @param name
     * @return
     */
    public static String getString(String name) {
        return configs.get(name) != null ? configs.get(name).toString() : null;
    }

    /**
     * 获取配置内int型数字
     * 
     * @param name
     * @return
     */
    public static Integer getInteger(String name) {
        // A non-numeric stored value makes Integer.valueOf throw NumberFormatException; a missing
        // name returns null.
        return configs.get(name) != null ? Integer.valueOf(configs.get(name).toString()) : null;
    }

    /**
     * 获取配置内float类型数字
     * 
     * @param name
     * @return
     */
    public static Float getFloat(String name) {
        return configs.get(name) != null ? Float.valueOf(configs.get(name).toString()) : null;
    }

    /**
     * Key names for entries expected in configs.
     */
    public static class Params {
        public static final String RUNTIME_PATH             = "RUNTIME_PATH";
        public static final String DOWNLOAD_PATH            = "DOWNLOAD_PATH";
        public static final String DEFAULT_NOTIFICATION_DRAWABLE
                                                            = "DEFAULT_NOTIFICATION_DRAWABLE";
    }

}

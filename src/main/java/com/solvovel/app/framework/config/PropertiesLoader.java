/*
 * Reads Java properties files from the app's assets into a single Properties object held by the
 * loader. Every public load first reads conf/sdapp.properties, then any given paths in order, so a
 * key in a later file overwrites the same key from an earlier one. A file that cannot be opened or
 * read is logged and skipped, and the accumulated object is still returned.
 */
package com.solvovel.app.framework.config;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties读取工具类
 */
public class PropertiesLoader {
    private String TAG = PropertiesLoader.class.toString();
    /**
     * Reused across calls on the same loader, so keys from earlier loads remain.
     */
    private Properties properties;

    public PropertiesLoader() {
        properties = new Properties();
    }

    /**
     * 加载系统默认properties文件
     * 
     * @param context
     *            应用栈上下文
     * @return
     */
    public Properties loadProperties(Context context) {
        try {
            InputStream is = context.getAssets().open("conf/sdapp.properties");
            properties.load(is);
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "加载系统默认properties文件失败：");
        }

        return properties;
    }

    /**
     * 加载自定义properties文件
     * 
     * @param context
     *            应用栈上下文
     * @param propertiesPath
     *            自定义properties文件路径
     * @return
     */
    public Properties loadProperties(Context context, String propertiesPath) {
        loadProperties(context); // 加载系统默认配置文件

        // A null path returns just the defaults.
        if (propertiesPath == null) {
            return properties;
        }

        try {
            InputStream is = context.getAssets().open(propertiesPath);
            properties.load(is);
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "加载properties文件失败：" + propertiesPath);
        }

        return properties;
    }

    /**
     * 加载多个自定义properties文件
     * 
     * @param context
     *            应用栈上下文
     * @param propertiesPathes
     *            自定义properties文件路径
     * @return
     */
    public Properties loadMultiProperties(Context context, String[] propertiesPathes) {
        loadProperties(context); // 加载系统默认配置文件

        if (propertiesPathes == null) {
            return properties;
        }

        // 加载自定义配置文件
        for (String propertiesPath : propertiesPathes) {
            try {
                InputStream is = context.getAssets().open(propertiesPath);
                properties.load(is);
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "加载properties文件失败：" + propertiesPath);
            }
        }

        return properties;
    }

}

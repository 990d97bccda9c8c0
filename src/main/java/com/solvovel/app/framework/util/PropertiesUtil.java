/*
 * Holds one Properties set, loaded once by loadProperties and read back as GBK-decoded strings
 * through getString.
 */
package com.solvovel.app.framework.util;

import android.content.Context;

import com.solvovel.app.framework.config.PropertiesLoader;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class PropertiesUtil {
	private static Properties properties = null;
	
	public static void loadProperties(Context context) {
		if(properties == null){
		    properties = new PropertiesLoader().loadProperties(context);
		}
	}
	
	public static String getString(String key){
		String temp = null;
		
		// loadProperties must have run first, or properties is null here; a missing key or a
		// failed re-decode returns null.
		String value = properties.getProperty(key);
		try {
			// Properties读入的是ISO-8859-1字符，按GBK重新解码
			temp = value == null ? null : new String(value.getBytes("ISO-8859-1"),"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return temp;
	}
}

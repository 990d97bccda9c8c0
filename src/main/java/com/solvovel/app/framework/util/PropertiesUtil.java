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
		
		try {
			temp = new String(properties.getProperty(key).getBytes("GBK"),"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return temp;
	}
}

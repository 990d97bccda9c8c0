/*
 * Scans a compiled XML resource event by event for start tags of a given name. getElement wraps
 * the first match in a DefaultXmlResourceParser, getElements wraps every match, and
 * getAttributeValue reads one attribute from the matching elements. Each method opens its own
 * parser from the resource id and closes it in finally. When parsing fails, it logs through SdLog
 * and returns what it has found so far.
 */
package com.solvovel.app.framework.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.solvovel.app.framework.common.DefaultXmlResourceParser;
import com.solvovel.app.framework.common.SdLog;

import java.util.ArrayList;
import java.util.List;

public class XmlParseUtil {
	private static final String TAG = XmlParseUtil.class.toString();
	
	public static XmlResourceParser getElement(Context _context, int xmlResId, String name){
		XmlResourceParser parser = null;
		XmlResourceParser tempParser = null;
		
		try {
			tempParser = _context.getResources().getXml(xmlResId);
			while (tempParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (tempParser.getEventType() == XmlResourceParser.START_TAG) {
					String ele = tempParser.getName();
					if (name.equals(ele)) {
						// Stops at the first match; the method returns null when no start tag has
						// this name.
						parser = new DefaultXmlResourceParser(tempParser);
						break;
					}
				}
				tempParser.next();
			}
		} catch (Exception e) {
			SdLog.e(TAG, "解析配置文件["+xmlResId+"]出错！");
			e.printStackTrace();
		} finally{
			if(tempParser != null){
				tempParser.close();
			}
		}
		
		return parser;
	}
	
	public static List<XmlResourceParser> getElements(Context _context, int xmlResId, String name){
		List<XmlResourceParser> parserList = null;
		XmlResourceParser tempParser = null;
		
		try {
			
			// Created before parsing, so the caller gets an empty list when nothing matches, and
			// the matches found before an error when parsing fails.
			parserList = new ArrayList<XmlResourceParser>();
			tempParser = _context.getResources().getXml(xmlResId);
			while (tempParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (tempParser.getEventType() == XmlResourceParser.START_TAG) {
					String ele = tempParser.getName();
					if (name.equals(ele)) {
						XmlResourceParser parser = new DefaultXmlResourceParser(tempParser);
						parserList.add(parser);
					}
				}
				tempParser.next();
			}
		} catch (Exception e) {
			SdLog.e(TAG, "解析配置文件["+xmlResId+"]出错！");
			e.printStackTrace();
		} finally{
			if(tempParser != null)
				tempParser.close();
		}
		
		return parserList;
	}
	
	public static String getAttributeValue(Context _context, int xmlResId, String eleName, String attrName) {
		XmlResourceParser parser = null;
		String temp = null;
		
		try {
			parser = _context.getResources().getXml(xmlResId);
			while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlResourceParser.START_TAG) {
					String ele = parser.getName();
					if (eleName.equals(ele)) {
						// There is no break here, so when several elements share the name, the
						// value from the last one wins; the result is null if the attribute is
						// absent.
						temp = parser.getAttributeValue(null, attrName);
					}
				}
				
				parser.next();
			}
		} catch (Exception e) {
			SdLog.e(TAG, "解析配置文件["+xmlResId+"]出错！");
			e.printStackTrace();
		} finally{
			if(parser != null)
				parser.close();
		}
		
		return temp;
		
	}
}

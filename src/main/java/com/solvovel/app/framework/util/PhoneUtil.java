/*
 * Reads facts about the running app and the device: the app's versionCode from the package
 * manager, and the telephony identifiers, network and phone type, plus the build brand, versions
 * and manufacturer, gathered into a PhoneInfo.
 */
package com.solvovel.app.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solvovel.app.framework.common.PhoneInfo;

public class PhoneUtil {

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getAppVersion(Context ctx) {
		// Returned as 1 when the package can't be found, so callers always get a number.
		int currentVersion = 1;
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			currentVersion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return currentVersion;
	}
	
	/**
	 * Every value is passed to PhoneInfo as TelephonyManager and Build return it, without checks
	 * or conversion.
	 */
	public static PhoneInfo getPhoneInfo(Context context) {
		PhoneInfo p = new PhoneInfo();
	    TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    //IMSI是=＝国际移动用户识别码的简称(International Mobile Subscriber Identification Number)
	    p.setImsi(phoneMgr.getSubscriberId());
	    p.setPhoneNumber(phoneMgr.getLine1Number());
	    p.setImei(phoneMgr.getDeviceId());
	    // 2 = NETWORK_TYPE_EDGE ;GPRS=１　　EDGE=２   UMTS=３  	ＣＤＭＡ=４　
	    p.setNetWork(phoneMgr.getNetworkType());
	    // 1 = PHONE_TYPE_GSM;GSM=1  CDMA=2   SIP=3 NONE=0 
	    p.setPhoneType(phoneMgr.getPhoneType());
	    // 获取硬件信息： 
	    p.setPhoneBrand(android.os.Build.BRAND);	//手机品牌
	    p.setSdkVersion(Build.VERSION.SDK);	//SDK号
	    p.setApiVersion(Build.VERSION.RELEASE);	//android 系统版本号
	    p.setManufacturer(Build.MANUFACTURER);	//设备厂商
		return p;
	}
	
	
}

/*
 * Checks a server for a newer APK and starts its installation. The constructor reads the download
 * URL, file name and version URL from the apk element of the asset conf/plugin-version.xml.
 * getServerLatestVersion fetches JSON from the version URL and also refreshes the description and
 * download URL. isUpgradeAvailable compares that version with the installed versionCode, and
 * install hands the inherited downloadFile to the system package installer.
 */
package com.solvovel.app.framework.plugin.version;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.solvovel.app.framework.common.SdLog;
import com.solvovel.app.framework.component.net.http.ServerConnector;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONObject;

/**
 * @Description: Apk自动升级操作类
 * 
 */
public class ApkVersionManager extends VersionManager {
	
	private String versionDescription;

	public ApkVersionManager(Context _context, Handler _handler){
		super(_handler);
		context = _context;
		//解析配置文件
		parsePluginXml();
	}
	
	/**
	 * 判断是否APK有新版本
	 * @return boolean 
	 */
	@Override
	public boolean isUpgradeAvailable(){
		// The server is queried before the local version is read, so this call also refreshes
		// downloadUrl and the description. A failed lookup returns 0, which is never above a
		// positive versionCode.
		if(getServerLatestVersion() > getCurrentVersion())
			return true;
		return false;
	}
	
	/**
	 * 获取本地当前版本
	 * @return int 
	 */
	@Override
	public int getCurrentVersion() {
		PackageInfo pkg = null;
		// 1 is returned if the package manager cannot find this app's own package.
		int currentVersion = 1;
		try {
			//得到当前应用的版本
			pkg = context.getPackageManager()
			.getPackageInfo(context.getPackageName(), 0);
			currentVersion = pkg.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersion;
	}

	/**
	 * 获取服务器最新版本
	 * @return int 
	 */
	@Override
	public int getServerLatestVersion() {
		try {
			// Expects a JSON object with optional description, downloadUrl and version keys; for
			// example, {"version":5} returns 5. Any exception, or a missing version key, yields 0.
			JSONObject jo = ServerConnector.instance().get(versionUrl, null);
			if(jo != null){
				// a missing key leaves its value as it was
				if(jo.opt("description") != null)
					setVersionDescription(jo.getString("description"));
				if(jo.opt("downloadUrl") != null)
					this.downloadUrl = jo.getString("downloadUrl");
				if(jo.opt("version") != null)
					return jo.getInt("version");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 安装APK
	 */
	@Override
	public void install() {
		//安装下载好的新应用
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		// downloadFile must already point at the fully downloaded package. With this MIME type,
		// ACTION_VIEW opens the system installer.
		intent.setDataAndType(Uri.fromFile(downloadFile), 
			"application/vnd.android.package-archive"); 
		context.startActivity(intent);
	}

	/**
	 * 解析APK版本配置文件
	 */
	private void parsePluginXml() {
		SAXReader saxReader = new SAXReader();
	    Document document = null;
	    InputStream is = null;
	    try {
	        is = context.getAssets().open("conf/plugin-version.xml");
	        document = saxReader.read(is);
	        Element root = document.getRootElement();
	        for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {
	        	Element el = it.next();
	        	// If there are several apk elements, the last one wins. A parse failure leaves all
	        	// three fields as they were.
	        	if(el.getName().equalsIgnoreCase("apk")){
	        		downloadUrl = el.attributeValue("download-url");
	        		downloadFileName = el.attributeValue("download-fileName");
	        		versionUrl = el.attributeValue("version-url");
	        	}
	        }
	    } catch(Exception e) {
	    	SdLog.e(TAG, "解析配置文件[conf/plugin-version.xml]出错！");
	        e.printStackTrace();
	    } finally {
	    	try {
	    		if (is != null)
	    			is.close();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    }
	}

	public String getVersionDescription() {
		return versionDescription;
	}

	public void setVersionDescription(String versionDescription) {
		this.versionDescription = versionDescription;
	}
}

/*
 * Updates the app's local resource files from a compressed package. The constructor reads URLs and
 * the package file name from the resource element of the asset conf/plugin-version.xml.
 * isUpgradeAvailable compares the server's JSON version with the version property in
 * www/version.txt. install unpacks the downloaded package beside itself, reads the version.mapping
 * file inside, applies each add, update or delete entry to the runtime directory, then deletes the
 * unpacked folder.
 */
package com.solvovel.app.framework.plugin.version;

import android.content.Context;
import android.os.Handler;

import com.solvovel.app.framework.common.SdLog;
import com.solvovel.app.framework.component.net.http.ServerConnector;
import com.solvovel.app.framework.component.sdcard.SDManager;
import com.solvovel.app.framework.config.PropertiesLoader;
import com.solvovel.util.compress.CompressHandler;
import com.solvovel.util.compress.common.CompressException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新资源包的管理操作类
 * 
 */
public class ResourceVersionManager extends VersionManager {
	
	private static final String VERSION_MAPPING = "version.mapping";
	
	/**
	 * Values of the first field of each version.mapping line, dispatched in install.
	 */
	public static final int FILE_HANDLE_TYPE_ADD = 1;
	public static final int FILE_HANDLE_TYPE_UPDATE = 2;
	public static final int FILE_HANDLE_TYPE_DELETE = 3;

	/**
	 * 构造方法
	 * @param _context
	 * @param _handler
	 */
	public ResourceVersionManager(Context _context, Handler _handler){
		super(_handler);
		context = _context;
		//解析配置文件
		parsePluginXml();
	}
	
	/**
	 * 判断服务器上的资源文件的版本是否高于当前版本
	 * @return boolean 
	 */
	@Override
	public boolean isUpgradeAvailable(){
		if(getServerLatestVersion() > getCurrentVersion())
			return true;
		return false;
	}

	/**
	 * 获取服务器上资源文件的最新版本
	 * @return int 
	 */
	@Override
	public int getServerLatestVersion() {
		try {
			// JSONObject.get throws JSONException when version is absent; this is caught and gives
			// 0, as does a null response. Both cases therefore report no upgrade against a local
			// version of 0 or more.
			JSONObject obj = ServerConnector.instance().get(versionUrl, null);
			// null when the server can't be reached or gives no answer
			if(obj != null && obj.get("version") != null)
				return obj.getInt("version");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	
	/**
	 * 获取本地当前版本
	 * @return int 
	 */
	@Override
	public int getCurrentVersion() {
		//获取配置文件，读取当前版本号
		PropertiesLoader loader = new PropertiesLoader();
		// A missing version key reads as 0. A non-numeric value makes parseInt throw
		// NumberFormatException to the caller.
		Properties resProps = loader.loadProperties(context, "www/version.txt");
		String version = resProps.getProperty("version", "0");
		int cur = Integer.parseInt(version);
		return cur;
	}

	/**
	 * 资源文件安装
	 */
	@Override
	public void install() {
		//解压操作位置
		File decompressSourceFile = new File(this.getLocalDownloadDir() 
				+ File.separator + downloadFileName);
		//解压存储位置
		File decompressTargetDir = new File(this.getLocalDownloadDir() 
				+ File.separator + downloadFileName.substring(0, downloadFileName.lastIndexOf(".")));
		// downloadFileName must contain a dot. For example, res.zip in download dir D unpacks into
		// D/res, while a name without a dot makes substring(0, -1) throw.
		try {
			//解压 下载目录-->解压目录
			CompressHandler.decompress(decompressSourceFile, decompressTargetDir);
			//分析更新映射文件
			List<String[]> versionMapping = analyzeMapFile(new File(
					decompressTargetDir, VERSION_MAPPING));
			// A missing mapping file gives null, so nothing is applied but the unpacked folder is
			// still removed.
			if(versionMapping != null){
				SDManager sdManager = SDManager.getInstance();
				// Entry examples: 1 img/a.png copies <unpacked>/img/a.png to <runtime>/img/a.png.
				// 2 new/app.css css/app.css replaces <runtime>/css/app.css with the unpacked
				// new/app.css. 3 old.js deletes <runtime>/old.js if present. An entry whose path
				// SDManager.isInsideDir places outside the unpacked or runtime directory is logged
				// and skipped.
				File runtimeDir = new File(this.getLocalRuntimeDir(), ".");
				for(String[] mapping : versionMapping){
					// A non-numeric type throws NumberFormatException, which is caught below. This
					// ends the loop, so later entries are not applied and the unpacked folder is
					// kept.
					Integer type = Integer.parseInt(mapping[0]);
					switch(type){
					case ResourceVersionManager.FILE_HANDLE_TYPE_ADD:{
						//添加
						File sourceFile = new File(decompressTargetDir, mapping[1]);
						File targetFile = new File(this.getLocalRuntimeDir(), mapping[1]);
						if(!SDManager.isInsideDir(decompressTargetDir, sourceFile) || !SDManager.isInsideDir(runtimeDir, targetFile)){
							SdLog.w(TAG, "invalid file path [" + Arrays.toString(mapping) + "]");
							break;
						}
						// A file source is added into the target's parent directory; a directory
						// source is added as the target directory itself.
						if(sourceFile.isFile()){
							//文件添加
							sdManager.addFile(targetFile.getParentFile(), sourceFile);
						}else{
							//目录添加
							sdManager.addDir(targetFile, sourceFile);
						}
						break;
					}
					case ResourceVersionManager.FILE_HANDLE_TYPE_UPDATE:{
						//更新
						File sourceFile = new File(decompressTargetDir, mapping[1]);
						// Update lines need three fields, and the target path may differ from the
						// source path.
						File targetFile = new File(this.getLocalRuntimeDir(), mapping[2]);
						if(!SDManager.isInsideDir(decompressTargetDir, sourceFile) || !SDManager.isInsideDir(runtimeDir, targetFile)){
							SdLog.w(TAG, "invalid file path [" + Arrays.toString(mapping) + "]");
							break;
						}
						sdManager.replaceFile(targetFile, sourceFile);
						break;
					}
					case ResourceVersionManager.FILE_HANDLE_TYPE_DELETE:{
						//删除
						File targetFile = new File(this.getLocalRuntimeDir(), mapping[1]);
						if(!SDManager.isInsideDir(runtimeDir, targetFile)){
							SdLog.w(TAG, "invalid file path [" + Arrays.toString(mapping) + "]");
							break;
						}
						if(targetFile.exists()){
							sdManager.removeFile(targetFile);
						}
						break;
					}
					default:{
						SdLog.w(TAG, "unknow file handle type [" + Arrays.toString(mapping) + "]");
					}
					}
				}
			}
			SDManager.getInstance().removeFile(decompressTargetDir);
			SdLog.v(TAG, "Remove decompress file!");
			SdLog.v(TAG, "Resource file install Completed!");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (CompressException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 资源更新映射文件分析器
	 * @param mappingFile
	 * @return List<String[]> 
	 */
	protected List<String[]> analyzeMapFile(File mappingFile) {
		// Returns null when the file is missing or is a directory. Otherwise it returns the lines
		// split on single whitespace characters, skipping empty lines, so two spaces in a row
		// yield an empty field. index counts lines read, so the error log names the 1-based line
		// where reading failed, and the list keeps the entries read before it.
		List<String[]> versionMapping = null;
		int index = 0;
		if(mappingFile.exists() && !mappingFile.isDirectory()){
			versionMapping = new ArrayList<String[]>();
			try{
				FileReader fr = new FileReader(mappingFile);
				BufferedReader br = new BufferedReader(fr);
				String s = "";
				while((s = br.readLine()) != null){
					index++;
					if(s.equals("")){// 跳过空行 
						continue;
					}
					String[] strs = s.split("\\s");
					versionMapping.add(strs);
				}
				br.close();
			} catch(Exception e){
				e.printStackTrace();
				SdLog.e(TAG, "Cause an unexpected error while read the version mapping file: line "+ index);
			}
		}
		return versionMapping;
	}

	/**
	 * 解析资源版本配置文件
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
	        	// Only the resource element is used. If there are several, the last one wins, and
	        	// a parse failure leaves the three fields as they were.
	        	if(el.getName().equalsIgnoreCase("resource")){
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
}

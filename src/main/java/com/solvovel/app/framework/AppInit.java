package com.solvovel.app.framework;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.solvovel.app.framework.component.service.BaseServiceManager;
import com.solvovel.app.framework.config.AppConfig;

import java.io.File;

/**
 *  应用初始化
 */
public class AppInit {
	private static final String TAG = AppInit.class.toString();
	/**
	 * 应用初始化入口
	 * @Title: init
	 * @param _context
	 * @return
	 */
	public static boolean init(Context _context) throws Exception {
		//读取配置文件
		boolean isInit = AppConfig.load(_context);
		// Each step throws on failure, so later steps never run. A failed config load throws
		// RuntimeException, so init returns true or throws and never returns false.
		if(isInit) {
			//应用环境检测
			isInit = appEnvironmentCheck();
			if(!isInit) {
				throw new Exception("环境检查失败");
			}
			//创建应用目录
			isInit = createAppDir();
			if(!isInit) {
				throw new Exception("初始化应用目录失败");
			}
			//启动服务
			isInit = BaseServiceManager.startService(_context);
			if(!isInit) {
				throw new Exception("服务启动失败");
			}
			Log.v(TAG, "完成应用初始化...");
			// The update check result is ignored and never stops startup.
			appUpdateCheck(_context);
		}
		else {
			throw new RuntimeException("应用初始化失败");
		}
		return isInit;
	}

	/**
	 * 应用重新启动（或者开启）
	 * @Title: reload
	 * @param _context
	 * @return
	 */
	public static boolean reload(Context _context) throws Exception {
		return init(_context);
	}
	
	/**
	 * 应用更新检查
	 * @Title: appUpdateCheck
	 * @param _context
	 * @return
	 */
	private static boolean appUpdateCheck(Context _context) {
		boolean blret = true;
		return blret;
	}
	
	
	/**
	 * 应用运行环境检测
	 * @Title:appEnvironmentCheck
	 * @return
	 */
	private static boolean appEnvironmentCheck() {
		boolean blret = true;
		return blret;
	}
	
	/**
	 *  创建应用目录
	 * @Title: createAppDir
	 * @return
	 */
	private static boolean createAppDir() {
		// False when the app folder is missing after mkdirs (storage unavailable or not writable)
		// or on an exception.
		boolean blret = false;
		try {
			File appFile = new File(Environment.getExternalStorageDirectory()+ 
					File.separator + AppConfig.getString("app-name"));
			if(!appFile.exists()) {
				// 建立应用目录
				appFile.mkdirs();
			}
			if(appFile.exists()) {
				// Subfolders sit under the app folder. For example, runtime-dir "run" gives
				// <external storage>/<app-name>/run.
				File runtimeFile = new File(appFile.getAbsolutePath()+ File.separator +
							  AppConfig.getString("runtime-dir"));
					runtimeFile.mkdirs();
				File downloadFile = new File(appFile.getAbsolutePath()+ File.separator +
											   AppConfig.getString("download-dir"));
					downloadFile.mkdirs();
				//存储程序运行期间数据的运行目录 
				AppConfig.addConfig(AppConfig.Params.RUNTIME_PATH, runtimeFile.getPath());
				//存储下载数据的目录
				AppConfig.addConfig(AppConfig.Params.DOWNLOAD_PATH, downloadFile.getPath());
			}
			blret = appFile.exists();
		}
		catch(Exception ex) {
			//应用启动目录创建失败
			ex.printStackTrace();
		}
		return blret;
	}
}

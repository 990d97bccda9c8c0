/*
 * Lets page scripts manage downloads: startDownLoad runs an HttpDownloadAsyncTask per file name
 * and reports progress and failure back through JavaScript calls on the WebView. Each finished
 * archive is unpacked into a per-scenic-area audio folder. Running tasks are tracked in a map
 * keyed by file name, which caps concurrent downloads at four and lets cancelDownload find a task
 * again. deleteFile removes content under the app's audio directory.
 */
package com.lorsano.tourist;

import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.solvovel.app.framework.component.sdcard.SDManager;
import com.solvovel.app.framework.config.AppConfig;
import com.solvovel.app.framework.web.core.SdHybridAppPlugin;
import com.solvovel.app.framework.web.core.SdWebActivity;
import com.solvovel.util.compress.CompressHandler;
import com.solvovel.util.compress.common.CompressException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class JS_Download extends SdHybridAppPlugin {
	public static final String JS_OBJECT_NAME = "JS_Download";
	private WebView webView;
	/**
	 * Created on the first startDownLoad call. An entry lives from task creation until success,
	 * error or cancellation, so the map's size is the number of active downloads.
	 */
	private Map<String,HttpDownloadAsyncTask> map=null;

	public JS_Download(WebView appView, SdWebActivity activity) {
		super(appView, activity);
		this.webView=appView;
	}

	@Override
	public String getObjectName() {
		return JS_OBJECT_NAME;
	}


	@JavascriptInterface
	public void deleteFile(String path){
		String baseDir =Environment.getExternalStorageDirectory()
		        .getPath()
		        + File.separator
		        + AppConfig.getString("app-name")
		        + "/audio/nanjing/";
		String sourceFile = baseDir + path;
		Log.i("sourceFile", sourceFile+"");
		// Deletion happens only when SDManager.isInsideDir places the resolved path under baseDir;
		// otherwise the call returns without deleting anything.
		if (!SDManager.isInsideDir(new File(baseDir), new File(sourceFile))) {
			return;
		}
		FileUtils.delFolder(sourceFile);
	}

	@JavascriptInterface
	public void startDownLoad(String url,String fileName,String pbid,String pnumid,String sid){
		Log.i("sourceFile", "============================================");
		if(map==null){
			map=new HashMap<String,HttpDownloadAsyncTask>();
		}
		// With four entries already present, a fifth request is refused with a toast and no task
		// is created.
		if(map.size()>=4){
			Toast toast=Toast.makeText(context, "最多只能同时下载4个！", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		final String _fileName = fileName;
		final String progressId=pbid;
		final String progressNumId=pnumid;
		final String scenicareaid=sid;
		Log.i("sourceFile", url);
		Log.i("sourceFile", fileName);
		HttpDownloadAsyncTask asyncTask=new HttpDownloadAsyncTask(new HttpDownloadAsyncTask.CallBack() {
			
			@Override
			public void updateProgress(String progress) {
				webView.loadUrl("javascript:updatePrggress('"+progressNumId+"','"+progressId+"','"+progress+"')");
			}
			
			@Override
			public void onSuccess(String resInfo) {
				Log.i("sourceFile", resInfo+"");
				File sourceFile =new File(resInfo);
				// When the reported file is missing, nothing happens and the map entry stays,
				// still counting toward the limit of four.
				if (sourceFile.exists()) {
					String targetDirectory = Environment
					            .getExternalStorageDirectory()
					            .getPath()
					            + "/touristHelper/audio/nanjing/";
					        // The archive is unpacked into a subfolder named by the scenic area
					        // id; for example, sid "12" gives .../touristHelper/audio/nanjing/12.
					        File target = new File(targetDirectory + File.separator
					                + scenicareaid);
					        // 景区编号不能把解压目录引到音频目录之外
					        if (!SDManager.isInsideDir(new File(targetDirectory), target)) {
					        	onError("invalid scenic area id");
					        	return;
					        }
					        try {
								CompressHandler.decompress(sourceFile, target);
								// The archive is deleted and the entry freed only after
								// decompression succeeds. A CompressException goes to onError
								// instead, which frees the entry and notifies the page.
								sourceFile.delete();
								map.remove(_fileName);
								Toast toast=Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT);
								toast.show();
							} catch (CompressException e) {
								e.printStackTrace();
								Log.e("sourceFile", e.toString());
								onError(e.getMessage());
							}
				}
			}
			
			@Override
			public void onError(String resInfo) {
				map.remove(_fileName);
				Toast toast=Toast.makeText(context, "下载失败！"+resInfo, Toast.LENGTH_SHORT);
				toast.show();
				webView.loadUrl("javascript:downLoadError('"+progressNumId+"','"+progressId+"')");
			}
		}, context,fileName);
		// The task is registered before execute so that cancelDownload can reach it by file name.
		// Execute receives url first and fileName second as its parameters.
		map.put(_fileName, asyncTask);
		HttpDownloadAsyncTask temp=map.get(_fileName);
		if (temp != null&&!temp.isCancelled()) {
			String[] com = { url,fileName };
			temp.execute(com);
		}
	}
	
	@JavascriptInterface
	public void cancelDownload(String fileName){
		// nothing has been downloaded yet
		if(map==null){
			return;
		}
		HttpDownloadAsyncTask temp=map.get(fileName);
		if (temp != null&&!temp.isCancelled()) {
			temp.cancel(true);
			map.remove(fileName);
		}
	}
	
}

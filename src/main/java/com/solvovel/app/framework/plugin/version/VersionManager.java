/*
 * Base for version checking and update download: subclasses supply the versions, the upgrade test
 * and installation, while download() runs an inner AsyncTask that posts _latestVersion to
 * downloadUrl and streams the reply into a file on external storage. The task reports only through
 * the optional Handler, using the MSG_ codes below. Set downloadUrl and downloadFileName before
 * download(), since the task copies them when it is built.
 */
package com.solvovel.app.framework.plugin.version;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvovel.app.framework.component.net.http.ServerConnector;
import com.solvovel.app.framework.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * A version manager, that knows how to check if a given version of the application is the latest, and how to trigger an update.
 */
abstract public class VersionManager {
	
	protected String TAG = VersionManager.class.toString();
	
	protected Context context;
	protected String versionUrl;
	protected String downloadUrl;
	
	protected File downloadFile;
	protected String downloadFileName;
	
	protected Handler handler; 
	protected int _latestVersion;
	
	private DownloadTask downloadTask;
		
	private  String localDownloadDir;
	private  String localRuntimeDir;
	
	/**
	 * Message codes the task sends to handler; MSG_PROGRESS and MSG_COMPLATE carry the percent in
	 * arg1, while MSG_ERROR carries nothing.
	 */
	public static final int MSG_PROGRESS = 1;     //下载进度
	public static final int MSG_ERROR = 2;      //下载失败
	public static final int MSG_COMPLATE = 3;	
	
	protected abstract boolean isUpgradeAvailable();
	protected abstract int getCurrentVersion();
	protected abstract int getServerLatestVersion();
	protected abstract void install();
	
	public VersionManager(){}
	public VersionManager(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 新下载线程
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String>{

		private String downloadUrl;
		private String downloadFileName;
		/**
		 * Last percent forwarded to handler, starting at 0; a repeat of this value is dropped
		 * rather than sent again.
		 */
		private int currentRate;
		
		protected DownloadTask(String downloadUrl, String downloadFileName){
			this.downloadUrl = downloadUrl;
			this.downloadFileName = downloadFileName;
		}
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
		protected String doInBackground(String... params) {
			InputStream stream = null;
			FileOutputStream fos = null;
			try{ 
				// Stays false unless at least one chunk is read, so an empty response body is
				// reported as MSG_ERROR instead of completion.
				boolean isSuccess = false;
				JSONObject jo = new JSONObject();
				jo.put("version", _latestVersion);
				// Posts {"version": _latestVersion} as JSON; any exception from here on lands in
				// the catch, which sends MSG_ERROR and closes whichever streams were opened.
				HttpEntity entity = ServerConnector.instance().getHttpEntity(downloadUrl, jo.toString());
				
				stream = entity.getContent();
				long fileSize = entity.getContentLength();
				Log.i("downlaod server file", "name: "+" size: "+fileSize);
				
				// Also sets the field that getDownloadFile() returns, so callers see the path only
				// once the task reaches this line.
				downloadFile = new File(getLocalDownloadDir() + File.separator + downloadFileName);
				if(downloadFile.exists()){
					downloadFile.delete();
				}
				fos = new FileOutputStream(downloadFile);

				int len = 0;
				int readLen = 0;
				byte[] bytes = new byte[1024];
				while ((len = stream.read(bytes, 0, bytes.length)) != - 1) {
                         fos.write(bytes, 0, len);
                         readLen += len;
                         // 服务器未给出长度时，读完后才报告完成
                         if (fileSize > 0) {
                             // The percent of the declared length is computed in long so readLen *
                             // 100 can't overflow int; 512 of 2048 bytes gives 25.
                             publishProgress((int) ((readLen * 100L) / fileSize));
                         }
                         isSuccess = true;
                }
				
				//刷新输出缓冲流
                fos.flush();
                //关闭流
                stream.close();
                fos.close();
                
                //完成下载失败
                if(!isSuccess){
	                sendErrorMsg();
                }else{
	                publishProgress(100);
                }
               
			}catch(Exception e){
				sendErrorMsg();
				e.printStackTrace();
				try {
					if (fos != null) fos.close();
					if (stream != null) stream.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			
			return null;
		}
		
        private void sendErrorMsg(){
        	if(handler != null){
                Message msg = new Message();
                msg.what = MSG_ERROR;
                handler.sendMessage(msg);
            }
        }

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... percent) {
			
			super.onProgressUpdate(percent);
			// Runs on the UI thread; a value equal to the last one sent is skipped, values below
			// 100 become MSG_PROGRESS and 100 becomes MSG_COMPLATE.
			if(handler != null && currentRate != percent[0]){
				
				currentRate = percent[0];
				Message msg = new Message();
				if(currentRate < 100){
					msg.what = MSG_PROGRESS;
				}else{
					msg.what = MSG_COMPLATE;
				}
				msg.arg1 = currentRate;
				
	            handler.sendMessage(msg);
			}
		}
		 
		@Override
	    protected void onCancelled() {
	        super.onCancelled();
	    }
	}
	/**
	 * 开始下载新版本
	 */
	public void download() {
		downloadTask = new DownloadTask(downloadUrl, downloadFileName);
		// Each call creates a new task on a fresh cached thread pool and replaces the reference
		// that cancelDownload() acts on.
		downloadTask.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
	}
	
	/**
	 * Does nothing before download() has run; otherwise cancels the latest task with interruption.
	 */
	public void cancelDownload(){
		if(downloadTask != null){
			downloadTask.cancel(true);
		}
	}
	
	/**
	 * 返回本地路径
	 */
	protected String getLocalDownloadDir() {
		// Rebuilt on every call from external storage plus the configured app-name and
		// download-dir values.
		localDownloadDir =  Environment.getExternalStorageDirectory() + File.separator + AppConfig.getString("app-name") + File.separator + AppConfig.getString("download-dir");
		return localDownloadDir;
	}
	
	protected String getLocalRuntimeDir() {
		localRuntimeDir =  Environment.getExternalStorageDirectory() + File.separator + AppConfig.getString("app-name") + File.separator + AppConfig.getString("runtime-dir");
		return localRuntimeDir;
	}
	
	/**
	 * Null until a download task has created its output file.
	 */
	public File getDownloadFile(){
		return this.downloadFile;
	}
}

/*
 * Downloads one URL on a background thread into a named file in the configured download folder,
 * and reports to a CallBack on the UI thread. The caller passes the URL as the first execute
 * argument. doInBackground streams the response to disk, publishing whole-number percentages that
 * onProgressUpdate forwards as strings, and returns the saved path or null. onPostExecute then
 * sends the path to onSuccess, or sends the reason left in the error field to onError.
 */
package com.lorsano.tourist;

import android.content.Context;
import android.os.AsyncTask;

import com.solvovel.app.framework.component.net.http.ServerConnector;
import com.solvovel.app.framework.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 下载文件到下载目录，参数为 {url, fileName}
 */
public class HttpDownloadAsyncTask extends AsyncTask<String, Integer, String> {

	public interface CallBack {
		/** 下载进度(百分比) */
		void updateProgress(String progress);

		/** 下载完成，参数为保存的文件路径 */
		void onSuccess(String resInfo);

		/** 下载失败，参数为原因 */
		void onError(String resInfo);
	}

	private CallBack callBack;
	private String fileName;
	private String error;

	public HttpDownloadAsyncTask(CallBack callBack, Context context, String fileName) {
		this.callBack = callBack;
		this.fileName = fileName;
	}

	@Override
	protected String doInBackground(String... params) {
		// The target file lives in the folder configured as DOWNLOAD_PATH, and the
		// FileOutputStream below overwrites any existing file of that name.
		File file = new File(AppConfig.getString(AppConfig.Params.DOWNLOAD_PATH), fileName);
		HttpURLConnection conn = ServerConnector.instance().getConnection(params[0], null);
		if (conn == null) {
			// With no connection, the URL itself becomes the error text.
			error = params[0];
			return null;
		}
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				error = "HTTP " + conn.getResponseCode();
				return null;
			}
			// getContentLength is -1 when the server sends no length, and the total > 0 test below
			// then skips every progress update.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				long done = 0;
				int percent = -1;
				for (int len; !isCancelled() && (len = in.read(buffer)) != -1;) {
					out.write(buffer, 0, len);
					done += len;
					// Progress is published only when the integer percent changes: with total 2048
					// and a 1024-byte buffer, the first read gives 50 and the second gives 100.
					if (total > 0 && done * 100 / total != percent) {
						percent = (int) (done * 100 / total);
						publishProgress(percent);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			// A cancelled download removes its partial file. AsyncTask then calls onCancelled
			// instead of onPostExecute, so neither callback method runs.
			if (isCancelled()) {
				file.delete();
				return null;
			}
			return file.getPath();
		} catch (IOException e) {
			error = e.toString();
			return null;
		} finally {
			conn.disconnect();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		callBack.updateProgress(String.valueOf(values[0]));
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			callBack.onSuccess(result);
		} else {
			callBack.onError(error);
		}
	}
}

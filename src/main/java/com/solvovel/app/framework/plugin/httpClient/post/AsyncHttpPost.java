/*
 * Sends a multipart/form-data POST of text fields and files over HttpURLConnection and returns the
 * response body as a string. The array overload writes the text part, then one part per file, then
 * the closing boundary, and reads the reply only for HTTP 200. The single-file overload wraps its
 * argument and delegates. The asyncPost overloads run the same post on a new thread and hand its
 * result to a HttpPostCallback.
 */
package com.solvovel.app.framework.plugin.httpClient.post;

import com.solvovel.app.framework.common.SdLog;
import com.solvovel.app.framework.plugin.httpClient.form.FormFile;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 异步上传数据类
 */
public class AsyncHttpPost extends HttpPost {
	
	/**
	 * Class.toString gives the log tag, e.g. "class
	 * com.solvovel.app.framework.plugin.httpClient.post.AsyncHttpPost".
	 */
	private final String TAG = AsyncHttpPost.class.toString();
	
	/**
	 * 发送数据到服务器端
	 */
	public String post(String requestPath, Map<String, String> params, FormFile[] files) throws Exception {
		// Stays empty for a non-200 reply, so in that case the caller gets "" rather than null.
		StringBuffer result = new StringBuffer();
		DataOutputStream outStream = null;
		InputStream returnStream = null;
		BufferedReader bufferedReader = null;
		InputStreamReader inputStreamReader = null;
		
		try {
			URL url = new URL(requestPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 5 * 1000 = 5000 ms bounds each blocking read of the response.
			conn.setReadTimeout(5 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="	+ BOUNDARY);
			// getOutputStream connects, so every setRequestProperty call above must come before
			// it.
			outStream = new DataOutputStream(conn.getOutputStream());
			
			// Text fields are written first, built by the inherited getTextEntity.
			outStream.write(getTextEntity(params).getBytes());

			if (files != null && files.length > 0) {
				byte[]	buffer = null;
				int		buffLength = 1024;
				int		len = 0;
				
				for (FormFile file : files) {
					// A part with a file and no in-memory data is streamed from disk; otherwise
					// getData() is written, so data wins when both are set, and a part with
					// neither makes write throw and the post return null.
					if(file.getFile() != null && file.getData() == null){
						outStream.write(getFileEntity(file).getBytes());
						
						InputStream inStream = new FileInputStream(file.getFile());
						buffer = new byte[buffLength];
						
						try {
							// Copies in 1024-byte chunks; a 2500-byte file takes writes of 1024,
							// 1024 and 452 bytes.
							while ((len = inStream.read(buffer)) != -1){
								outStream.write(buffer, 0, len);
							}
						} finally {
							// Closed in its own finally so the file handle is released even if
							// copying fails midway.
							inStream.close();
						}
						// CRLF ends each part's body before the next boundary line.
						outStream.write("\r\n".getBytes());
					}else{
						outStream.write(getFileEntity(file).getBytes());
						outStream.write(file.getData());
						outStream.write("\r\n".getBytes());
					}
				}
			}

			// The closing delimiter, "--" + BOUNDARY + "--" plus CRLF, marks the end of the
			// multipart body.
			byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
			outStream.write(end_data);
			outStream.flush();
			// The body must be complete before getResponseCode, which then waits for the server's
			// reply.
			outStream.close();

			int res = conn.getResponseCode();
			if (res == HttpURLConnection.HTTP_OK) {
				returnStream = conn.getInputStream();
				// No charset is given, so the reply is decoded with the platform default.
				inputStreamReader = new InputStreamReader(returnStream);
				bufferedReader = new BufferedReader(inputStreamReader);
				
				String str = null;
				while ((str = bufferedReader.readLine()) != null) {
					// readLine drops line terminators, so a reply "a\nb" comes back as "ab".
					result.append(str);
				}
			}
		} catch (Exception e) {
			// Errors are logged, and the caller gets null instead of what had been read.
			SdLog.e(TAG, "请求服务器出错：" + requestPath);
			e.printStackTrace();
			result = null;
		} finally {
			if (outStream != null) {
				outStream.close();
			}
			if (returnStream != null) {
				returnStream.close();
			}
			if (inputStreamReader != null) {
				inputStreamReader.close();
			}
			if (bufferedReader != null) {
				bufferedReader.close();
			}
		}
		// null only after a caught exception; otherwise the collected text, possibly empty.
		return result == null ? null : result.toString();
	}

	/**
	 * 发送数据到服务器端
	 */
	public String post(String requestPath, Map<String, String> params, FormFile file) throws Exception {
		// A null file becomes a null array, which the array overload treats as no file parts.
		FormFile[] files = file != null ? new FormFile[] { file } : null;
		return post(requestPath, params, files);
	}


	/**
	 * 异步发送数据到服务器端
	 */
	public void asyncPost(final String requestPath, final Map<String, String> params, final FormFile[] files, final HttpPostCallback callback) throws Exception {
		// The callback runs on this new thread, not the caller's, and asyncPost returns before the
		// post finishes.
		new Thread(new Runnable() {
			public void run() {
				try {
					String result = post(requestPath, params, files);
					// Receives null when post caught an exception; an exception thrown by post
					// itself or by the callback is only printed.
					callback.callback(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 异步发送数据到服务器端
	 */
	public void asyncPost(final String requestPath, final Map<String, String> params, final FormFile file, final HttpPostCallback callback) throws Exception {
		// Same as the array version, but delegates to the single-file post.
		new Thread(new Runnable() {
			public void run() {
				try {
					String result = post(requestPath, params, file);
					callback.callback(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	
	
	/**
	 * 回调函数 
	 */
	public interface HttpPostCallback {
		/**
		 * object is the response string returned by post, null when the post failed.
		 */
		void callback(Object object);
	}
}

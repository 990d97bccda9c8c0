/*
 * Sends a multipart/form-data POST synchronously over HttpURLConnection and returns the response
 * body. Text fields are written first, then each file part streamed from disk or taken from its
 * bytes, then the closing boundary; the reply is read only for HTTP 200. Caught exceptions are
 * logged and turn the result into null. The single-file overload wraps its argument in an array
 * and delegates.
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
 * 同步上传数据类
 */
public class DefaultHttpPost extends HttpPost {

	/**
	 * Class.toString makes the tag "class " followed by the full class name.
	 */
	private final String TAG = DefaultHttpPost.class.toString();
	
	/**
	 * 发送数据到服务器端
	 */
	public String post(String requestPath, Map<String, String> params, FormFile[] files) throws Exception {
		// Left empty when the status is not 200, so the caller gets "" then.
		StringBuffer result = new StringBuffer();
		DataOutputStream outStream = null;
		InputStream returnStream = null;
		BufferedReader bufferedReader = null;
		InputStreamReader inputStreamReader = null;
		
		try {
			URL url = new URL(requestPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Bounds each blocking read of the reply to 5000 ms.
			conn.setReadTimeout(5 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			// Connects the request, so headers have to be set before this line.
			outStream = new DataOutputStream(conn.getOutputStream());

			outStream.write(getTextEntity(params).getBytes());

			if (files != null && files.length > 0) {
				byte[]	buffer = null;
				int 	buffLength = 1024;
				int		len = 0;
				
				for (FormFile file : files) {
					// Data takes precedence when both file and data are set.
					if(file.getFile() != null && file.getData() == null){
						outStream.write(getFileEntity(file).getBytes());
						
						InputStream inStream = new FileInputStream(file.getFile());
						buffer = new byte[buffLength];
						
						try {
							// 1024-byte chunks: a 3000-byte file is sent as 1024, 1024 and 952
							// bytes.
							while ((len = inStream.read(buffer)) != -1){
								outStream.write(buffer, 0, len);
							}
						} finally {
							inStream.close();
						}
						// CRLF closes the part before the next boundary.
						outStream.write("\r\n".getBytes());
					}else{
						outStream.write(getFileEntity(file).getBytes());
						outStream.write(file.getData());
						outStream.write("\r\n".getBytes());
					}
				}
			}

			// Trailing "--" after the boundary tells the server no parts follow.
			byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
			outStream.write(end_data);
			outStream.flush();
			// Closed before reading the response code so the whole body has been sent.
			outStream.close();

			int res = conn.getResponseCode();
			if (res == HttpURLConnection.HTTP_OK) {
				returnStream = conn.getInputStream();
				inputStreamReader = new InputStreamReader(returnStream);
				// Decodes with the platform default charset.
				bufferedReader = new BufferedReader(inputStreamReader);
				String str = null;

				// Lines are joined without terminators, so "x\ny" becomes "xy".
				while ((str = bufferedReader.readLine()) != null) {
					result.append(str);
				}
			}
		} catch (Exception e) {
			// Failures are logged and not rethrown; the caller gets null.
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
		// Converts only when no exception was caught.
		return result == null ? null : result.toString();
	}

	/**
	 * 发送数据到服务器端
	 */
	public String post(String requestPath, Map<String, String> params, FormFile file) throws Exception {
		// A null file yields a null array, meaning only text fields are sent.
		FormFile[] files = file != null ? new FormFile[] { file } : null;
		return post(requestPath, params, files);
	}

}

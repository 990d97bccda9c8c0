package com.solvovel.app.framework.plugin.httpClient.post;

import com.solvovel.app.framework.plugin.httpClient.form.FormFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/**
 * 同步上传数据类
 */
public class SocketHttpPost extends HttpPost {
	
	private int port = 80;
	private long contentLength;
	private String host;
	
	
	/**
	 * 发送数据到服务器端
	 */
	public String post(String requestPath, Map<String, String> params, FormFile[] files) throws Exception {
		String textEntity = getTextEntity(params);// 构建文本类型参数的实体数据
		// The header carries contentLength, so this count must match exactly the file bytes
		// written in the loop below.
		long fileDataLength = getFileContentLength(files);// 得到文件类型参数的总长度
		// 计算传输给服务器的实体数据总长度
		contentLength = textEntity.getBytes().length + fileDataLength + ENDLINE.getBytes().length;
		
		URL url = new URL(requestPath);
		// Port 80 is used when the URL gives none.
		this.port = url.getPort() == -1 ? 80 : url.getPort();
		this.host = url.getHost();
		Socket socket = new Socket(InetAddress.getByName(url.getHost()),this.port);
		
		try {
			OutputStream outStream = socket.getOutputStream();
		
			// 下面完成HTTP请求头的发送
			String header = this.getHeader(requestPath, host, port, contentLength);
			outStream.write(header.getBytes());

			// 发送文本格式的参数
			outStream.write(textEntity.getBytes());

			// 发送文件类型的参数
			for (FormFile uploadFile : files) {
				outStream.write(getFileEntity(uploadFile).getBytes());

				// An input stream takes priority over getData(); the stream is closed once it has been
				// copied.
				if (uploadFile.getInStream() != null) {
					byte[] buffer = new byte[1024];
					int len = 0;

					while ((len = uploadFile.getInStream().read(buffer, 0, 1024)) != -1)
						outStream.write(buffer, 0, len);

					uploadFile.getInStream().close();
				}
				else
					outStream.write(uploadFile.getData(), 0, uploadFile.getData().length);

				outStream.write("\r\n".getBytes());
			}

			// 下面发送数据结束标志，表示数据已经结束
			outStream.write(ENDLINE.getBytes());
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			StringBuilder result = new StringBuilder();

			// 读取httpResponse的响应结果
			String responseLine = "";

			// Only a 200 response's body is returned; any other status gives back an empty string.
			if (((responseLine = reader.readLine()).indexOf("200")) != -1) { // 判断HTTP响应码是否为200

				// 跳过响应头
				while ((responseLine = reader.readLine()) != null && responseLine.length() > 0) {
				}
				int ch;

				while ((ch = reader.read()) != -1) {
					result.append((char) ch);
				}
			}

			outStream.flush();
			outStream.close();
			reader.close();

			return result.toString();
		} finally {
			// Closing the socket closes its streams too, also after an error while sending or reading.
			socket.close();
		}
	}
	
	
	/**
	 * 发送数据到服务器端
	 */
	public String post(String requestPath, Map<String, String> params, FormFile file) throws Exception {

		// A null file becomes an empty array, so only the text fields are sent.
		return this.post(requestPath, params, file != null ? new FormFile[] {file} : new FormFile[0]);
	}
	
	
	
}

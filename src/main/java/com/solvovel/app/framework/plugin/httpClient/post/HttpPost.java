/*
 * Base for multipart/form-data uploads, where subclasses implement the two post methods and the
 * helpers build the pieces they send. getTextEntity renders the plain parameters, getFileEntity
 * the header before each file's bytes, getFileContentLength the byte total of all file parts, and
 * getHeader the request line and headers. Every part starts with "--" plus BOUNDARY, and ENDLINE
 * closes the body.
 */
package com.solvovel.app.framework.plugin.httpClient.post;

import com.solvovel.app.framework.plugin.httpClient.form.FormFile;

import java.util.Map;

/**
 * multipart/form-data 表单上传的基类
 */
public abstract class HttpPost {

	/** 各部分之间的分隔线 */
	public static final String BOUNDARY = "---------------------------7da2137580612";

	/** 表单结束标志 */
	public static final String ENDLINE = "--" + BOUNDARY + "--\r\n";

	public abstract String post(String requestPath, Map<String, String> params, FormFile[] files) throws Exception;

	public abstract String post(String requestPath, Map<String, String> params, FormFile file) throws Exception;

	/**
	 * 文本参数的实体数据
	 */
	protected String getTextEntity(Map<String, String> params) {
		StringBuilder textEntity = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each parameter becomes a boundary line, a Content-Disposition header, a blank
				// line, and the value followed by CRLF. Null params give an empty string.
				textEntity.append("--").append(BOUNDARY).append("\r\n");
				textEntity.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
				textEntity.append(entry.getValue()).append("\r\n");
			}
		}
		return textEntity.toString();
	}

	/**
	 * 文件参数在文件内容之前的实体数据
	 */
	protected String getFileEntity(FormFile file) {
		return "--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + file.getParameterName() + "\"; filename=\"" + file.getFilname() + "\"\r\n"
				+ "Content-Type: " + file.getContentType() + "\r\n\r\n";
	}

	/**
	 * 文件参数的总长度：每个文件的实体头、内容及结尾的换行
	 */
	protected long getFileContentLength(FormFile[] files) {
		long length = 0;
		if (files != null) {
			for (FormFile file : files) {
				// Lengths use getBytes with the platform default charset, so the bytes actually
				// written must use the same encoding for Content-Length to match.
				length += getFileEntity(file).getBytes().length;
				// A File's length on disk takes precedence over data. For example, a 1000-byte
				// file adds its header bytes, then 1000, then 2 for the trailing CRLF.
				length += file.getFile() != null ? file.getFile().length() : file.getData().length;
				length += "\r\n".getBytes().length;
			}
		}
		return length;
	}

	/**
	 * HTTP请求头
	 */
	protected String getHeader(String requestPath, String host, int port, long contentLength) {
		// contentLength is written as given. getFileContentLength counts only the file parts, so
		// the caller must add the text entity and ENDLINE bytes.
		return "POST " + requestPath + " HTTP/1.1\r\n"
				+ "Accept: */*\r\n"
				+ "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n"
				+ "Content-Length: " + contentLength + "\r\n"
				+ "Connection: close\r\n"
				+ "Host: " + host + ":" + port + "\r\n\r\n";
	}
}

/*
 * Describes one file part of a multipart upload: a part name, a file name, and content held either
 * as an in-memory byte array or as a File, with a fixed content type. HttpPost reads these getters
 * to build the part header and the total length.
 */
package com.solvovel.app.framework.plugin.httpClient.form;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 表单中上传的文件：内存中的数据，或磁盘上的文件
 */
public class FormFile {
	private String filname;
	private byte[] data;
	private File file;
	/**
	 * Filled lazily by getInStream and kept, so callers share one stream, and nothing in this
	 * class closes it.
	 */
	private InputStream inStream;
	private String parameterName;
	/**
	 * There is no setter, so every part is sent as application/octet-stream.
	 */
	private String contentType = "application/octet-stream";

	public FormFile(String filname, byte[] data, String parameterName) {
		this.filname = filname;
		this.data = data;
		this.parameterName = parameterName;
	}

	public FormFile(String filname, File file, String parameterName) {
		this.filname = filname;
		this.file = file;
		this.parameterName = parameterName;
	}

	public String getFilname() {
		return filname;
	}

	public byte[] getData() {
		return data;
	}

	public File getFile() {
		return file;
	}

	/**
	 * 磁盘文件的输入流，首次调用时打开，之后返回同一个流；内存数据时为null
	 */
	public InputStream getInStream() throws FileNotFoundException {
		if (inStream == null && file != null) {
			inStream = new FileInputStream(file);
		}
		return inStream;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}

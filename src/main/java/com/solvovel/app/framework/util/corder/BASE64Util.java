/*
 * Reads a whole file into memory and returns its contents as one unwrapped Base64 string.
 */
package com.solvovel.app.framework.util.corder;

import android.util.Base64;

import com.solvovel.app.framework.common.SdLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BASE64Util {
	private static final String TAG = BASE64Util.class.toString();

	/**
	 * 文件内容的Base64编码（不换行），读取失败时返回空串
	 */
	public static String encodeFile(File file) {
		// The whole file is buffered before encoding, so memory use grows with file size.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			InputStream in = new FileInputStream(file);
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			SdLog.e(TAG, "读取文件出错：" + file);
			// Callers get "" for a read error, the same result as for an empty file.
			return "";
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}

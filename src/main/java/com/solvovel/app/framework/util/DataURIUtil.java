/*
 * Builds a PNG data URI by prefixing the Base64 text of a file; the file's actual format isn't
 * checked.
 */
package com.solvovel.app.framework.util;

import com.solvovel.app.framework.util.corder.BASE64Util;

import java.io.File;

public class DataURIUtil {

	/**
	 * 生成PNG图片的data URI
	 */
	public static String getPngDataURI(File file) {
		String data = "data:image/png;base64,";
		String content = BASE64Util.encodeFile(file);
		data = data.concat(content);
		return data;
	}
}

/*
 * Wraps the folder path in a File and hands it to the shared SD-card manager's removeFile.
 */
package com.lorsano.tourist;

import com.solvovel.app.framework.component.sdcard.SDManager;

import java.io.File;

public class FileUtils {

	/**
	 * 删除文件夹及其中的全部内容
	 */
	public static void delFolder(String folderPath) {
		SDManager.getInstance().removeFile(new File(folderPath));
	}
}

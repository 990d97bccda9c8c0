/*
 * Performs file operations on device storage through one lazily created shared instance: decoding
 * an image, walking directory trees, deleting, copying and replacing. The listing methods recurse
 * depth first and append into instance lists that persist between calls. Copying starts at
 * addFile, which streams one file into a directory, and addDir recurses over a tree and calls
 * addFile for each plain file. replaceFile deletes with removeFile and then copies with addFile or
 * addDir.
 */
package com.solvovel.app.framework.component.sdcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 提供对SDCARD存储自动访问的类方法。包括复制文件，粘贴文件，删除文件，替换文件等。
 */
public class SDManager {
	
	/**
	 * The static block below overwrites this literal in either branch, so it holds only until
	 * class initialization finishes.
	 */
	public static String SD_BASE_PATH = "/sdcard/";
	public static String SD_SEPARATOR = File.separator;
	
	static {
		// Uses the external storage directory when it is mounted for reading and writing;
		// otherwise falls back to the system root directory.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			SD_BASE_PATH = Environment.getExternalStorageDirectory().getPath();
		} else {
			SD_BASE_PATH = Environment.getRootDirectory().getPath();
		}
	}
	private String TAG = SDManager.class.toString();
	private static SDManager sdManager = null;
	private Bitmap bitmap;

	/**
	 * Neither list is ever cleared, so with the single shared instance each walk appends to the
	 * results of earlier walks.
	 */
	private List<String> pathList = new ArrayList<String>();
	private List<File> fileList = new ArrayList<File>();

	// 私有化构造函数，防止外部实例化
	private SDManager() {
	}
	
	/**
	 * 获取SDCardManager的单例对象
	 * @return 返回SDCardManager的单例引用
	 */
	public static SDManager getInstance() {
		// Creates the instance on the first call; later calls return that same object.
		if(sdManager == null) {
			sdManager = new SDManager();
		}
		
		return sdManager;
	}
	
	/**
	 * 判断文件是否就是该目录或位于该目录之下（按规范路径比较，".."和链接都已解析）
	 */
	public static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Adding the separator keeps a sibling such as /sdcard/ab from matching the base
			// /sdcard/a; a base that already ends in it, like the root /, is used unchanged.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.equals(basePath) || filePath.startsWith(prefix);
		} catch (IOException e) {
			// A path whose canonical form cannot be resolved is treated as outside the directory.
			return false;
		}
	}
	
	/**
	 * 从指定路径解码图片
	 * 
	 * @param path
	 *            图片文件的路径
	 * @return 解码得到的图片
	 */
	public Bitmap getBitmap(String path) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 1;
		// inSampleSize 1 decodes at full size, and the result is also kept in the bitmap field.
		bitmap = BitmapFactory.decodeFile(path, option);
		return bitmap;
	}
	
	/**
	 * Walks depth first, appending the files that fileFilter accepts (all files for a null
	 * filter) to the instance's fileList and returning that same list. A plain file argument is
	 * added by itself.
	 */
	public List<File> getFiles(File dir, FileFilter fileFilter) {
		// A file passed in directly is added without consulting the filter.
		if(dir.isFile()) {
			fileList.add(dir);
			return fileList;
		}
		File[] files = dir.listFiles();
		if(files != null) {
			for(File _file : files) {
				if(_file.isFile() && (fileFilter == null || fileFilter.accept(_file))) {
					fileList.add(_file);
				}
				// Directories are never added themselves, only descended into; an unreadable
				// directory yields a null listing and is skipped.
				if(_file.isDirectory()) {
					getFiles(_file, fileFilter);
				}
			}
		}
		return fileList;
	}
	
	/**
	 * Same depth-first walk as getFiles, but appends path strings to the shared pathList instead
	 * of File objects.
	 */
	public List<String> getFilePathes(File dir, FileFilter fileFilter) {
		if(dir.isFile()) {
			pathList.add(dir.getPath());
			return pathList;
		}
		File[] files = dir.listFiles();
		if(files != null) {
			for(File _file : files) {
				if(_file.isFile() && (fileFilter == null || fileFilter.accept(_file))) {
					pathList.add(_file.getPath());
				}
				if(_file.isDirectory()) {
					getFilePathes(_file, fileFilter);
				}
			}
		}
		
		return pathList;
	}
	
	/**
	 * 删除指定的文件，如果一个目录或者文件内含有子目录，则会访问并递归删除所有符合条件的文件
	 * @param dir 需要删除的目标文件
	 * @return 如果删除成功，返回true，否则返回false
	 */
	public boolean removeFile(File dir) {
		
		boolean removed = true;
		if(dir == null) return false;
		
		try {
			// A path that does not exist is not a file either, so listFiles returns null and the
			// loop throws; the catch turns that into false.
			if(!dir.isFile()) {
				for(File _file : dir.listFiles()) {
					if(_file.isFile()) {
						// The result of deleting a plain child is ignored; a directory that still
						// holds a child then fails its own delete below.
						_file.delete();
					} else {
						removed = removeFile(_file);
						// The first subdirectory that cannot be removed stops the walk, leaving
						// later siblings in place.
						if(!removed) return removed;
					}
				}
				removed = dir.delete();
			} else {
				removed = dir.delete();
			}
		} catch (Exception e) {
			removed = false;
			e.printStackTrace();
		}
		
		return removed;
	}
	
	/**
	 * 替换当前文件。此操作将删除当前文件，并用新文件替换
	 * @param currentFile 当前需要替换的文件
	 * @param newFile 新的替换文件
	 * @return 始终返回false
	 */
	public boolean replaceFile(File currentFile, File newFile) {
		boolean replaced = false;
		
		// Takes the text before the last separator as the parent, e.g. /sdcard/a/b.txt gives
		// /sdcard/a.
		String destDirPath = currentFile.getPath().substring(0, currentFile.getPath().lastIndexOf(File.separator));
		File destDir = new File(destDirPath);
		if(currentFile.isFile()) {
			currentFile.delete();
			addFile(destDir, newFile);
		} else {
			// For a directory the whole tree is deleted, then newFile is copied into a folder
			// named after newFile inside the same parent.
			removeFile(currentFile);
			addDir(new File(destDir, newFile.getName()), newFile);
		}
		return replaced;
	}

	/**
	 * 将一个文件拷贝到指定的目录下。
	 * 如果指定的目录，文件或者其父目录不存在，则会被自动创建。
	 * @param destPath 目标文件的存储路径
	 * @param newFile 需要拷贝的新文件
	 * @return 如果操作成功，返回true，否则返回false
	 */
	public boolean addFile(String destPath, File newFile) {
		boolean created = false;
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		File destDir = new File(destPath);
		if(!destDir.exists()) {
			destDir.mkdirs();
		}
		
		try {
			// Builds the target as destPath plus newFile's name, adding a separator only when
			// destPath lacks one.
			String newFilePath = destPath.concat((destPath.endsWith(File.separator)? "":File.separator) + newFile.getName());
			byte[] buffer = new byte[1024];
			int len;
			
			fis = new FileInputStream(newFile);
			fos = new FileOutputStream(newFilePath);
			
			while(true) {
				len = fis.read(buffer);
				if(len == -1) {
					created = true;
					break;
				}
				
				// 读取不足一个缓冲区时，只写入实际读取的部分
				if(len < buffer.length) {
					// For a 2500-byte file the reads return 1024, 1024 and 452 bytes, so only the
					// last pass copies into a 452-byte array.
					byte[] tempBuffer = new byte[len];
					for(int i = 0; i < len; i++) {
						tempBuffer[i] = buffer[i];
					}
					fos.write(tempBuffer);
					tempBuffer = null;
				} else {
					fos.write(buffer);
				}
			}
			created = true;
			
		} catch (FileNotFoundException e) {
			created = false;
			e.printStackTrace();
		} catch (IOException e) {
			created = false;
			e.printStackTrace();
		} finally {
			try {
				// Closes both streams whether or not the copy succeeded.
				if(fos != null) fos.close();
				if(fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(!created) {
			Log.w(TAG, "add File ["+newFile.getPath()+"] occure en unexcepeted error!");
		}
		return created;
	}
	
	/**
	 * 将一个文件拷贝到指定的目录下。
	 * 如果指定的目录，文件或者其父目录不存在，则会被自动创建。
	 * @param destDir 目标文件的存储目录
	 * @param newFile 需要拷贝的新文件
	 * @return 如果操作成功，返回true，否则返回false
	 */
	public boolean addFile(File destDir, File newFile) {
		
		return addFile(destDir.getPath(), newFile);
	}
	
	/**
	 * 将一个文件拷贝到指定的目录下。
	 * @param destDir  目标文件的存储目录
	 * @param newDir 需要拷贝的新目录
	 * @return 如果操作成功，返回true，否则返回false
	 */
	public boolean addDir(File destDir, File newDir) {
		boolean added = false;
		
		if(!newDir.isFile()) {
			// The target directory is created before the source is listed, so an unreadable source
			// still leaves an empty target behind and returns false.
			destDir.mkdirs();
			// An empty source directory therefore counts as success.
			added = true;
			File[] files = newDir.listFiles();
			// 无法读取的目录
			if(files == null) return false;
			for(File _file : files) {
				if(_file.isFile()) {
					added = addFile(destDir, _file);
				} else {
					added = addDir(new File(destDir, _file.getName()), _file);
				}
				// Stops at the first failed child copy, so the result reflects that failure and
				// later children are not copied.
				if(!added) break;
			}
		} else {
			//如果newDir是一个文件，而不是一个目录
			added = addFile(destDir, newDir);
		}
		
		return added;
	}
}

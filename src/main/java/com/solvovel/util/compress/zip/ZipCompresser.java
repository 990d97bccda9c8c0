/*
 * Compresses files into ZIP archives and extracts them with java.util.zip. compress writes each
 * source recursively through addEntry, which emits a directory entry ending in the separator
 * before its children and streams file contents through copy. decompress reads entries in order,
 * skips any whose resolved path leaves the target folder, and creates folders or writes files with
 * the same copy loop.
 */
package com.solvovel.util.compress.zip;

import com.solvovel.util.compress.Compresser;
import com.solvovel.util.compress.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Compression Tool for the ZIP Format. Errors are printed and end the operation.
 */
public class ZipCompresser implements Compresser
{

	/**
	 * Each source lands at the top of the archive under its own name; folders keep their
	 * contents, empty ones included.
	 */
	@Override
	public void compress(File[] sourceFiles, File targetFile) {
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(targetFile));
			try {
				for (File sourceFile : sourceFiles) {
					// Entry names start from each source's own name, not its full path. Two
					// sources with the same name give a duplicate entry, which ZipOutputStream
					// rejects with an exception that ends the operation.
					addEntry(zos, sourceFile, sourceFile.getName());
				}
			} finally {
				zos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void addEntry(ZipOutputStream zos, File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			// Folders get their own entry so that empty ones survive extraction.
			zos.putNextEntry(new ZipEntry(entryName + Constants.COMPRESS_FILE_SEPARATOR));
			zos.closeEntry();
			// listFiles returns null on an I/O error, and that folder's contents are then skipped.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addEntry(zos, child, entryName + Constants.COMPRESS_FILE_SEPARATOR + child.getName());
				}
			}
		} else {
			zos.putNextEntry(new ZipEntry(entryName));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, zos);
			} finally {
				in.close();
			}
			zos.closeEntry();
		}
	}

	/**
	 * Entries that would land outside targetDir are skipped.
	 */
	@Override
	public void decompress(File sourceFile, File targetDir) {
		try {
			// The trailing separator keeps a sibling such as "out2" from passing the prefix test
			// for "out".
			String basePath = targetDir.getCanonicalPath() + File.separator;
			ZipInputStream zis = new ZipInputStream(new FileInputStream(sourceFile));
			try {
				for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
					File target = new File(targetDir, entry.getName());
					// An entry named "../x" resolves beside targetDir, fails this test, and is
					// skipped.
					if (!(target.getCanonicalPath() + File.separator).startsWith(basePath)) {
						continue;
					}
					if (entry.isDirectory()) {
						target.mkdirs();
					} else {
						// Parent folders are created because a file entry may arrive without its
						// directory entries.
						target.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(target);
						try {
							// ZipInputStream returns -1 at the end of the current entry, so copy
							// writes exactly that entry.
							copy(zis, out);
						} finally {
							out.close();
						}
					}
				}
			} finally {
				zis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		// Serves both directions: it reads in 1024-byte chunks until -1 and closes neither stream.
		for (int len; (len = in.read(buffer)) != -1;) {
			out.write(buffer, 0, len);
		}
	}
}

/*
 * Picks an archive implementation from a file extension and delegates to it: compress looks at the
 * target file, decompress at the source file. The extension is compared case-insensitively against
 * the rar, zip, tar and 7zip constants, and anything else throws.
 */
package com.solvovel.util.compress;

import com.solvovel.util.compress.common.CompressException;
import com.solvovel.util.compress.rar.RarCompresser;
import com.solvovel.util.compress.sevenzip.SevenzipCompresser;
import com.solvovel.util.compress.tar.TarCompresser;
import com.solvovel.util.compress.zip.ZipCompresser;

import java.io.File;

/**
 * 压缩（压缩文件、压缩文件夹）/解压缩具体的实现操作工具类
 * 
 */
public class CompressHandler {

    /**
     * 压缩静态方法
     * 
     * @param sourceFile
     * @param targetFile
     * @throws Exception
     */
    public static void compress(File[] sourceFile, File targetFile)
            throws Exception {
        // Takes the text after the last '.' in the whole path: "out/data.ZIP" gives "ZIP", which
        // matches zip, while "a.tar.gz" gives "gz" and "a.7z" gives "7z", both unsupported; a path
        // with no dot yields the full path.
        String type = targetFile.getPath().substring(
                targetFile.getPath().lastIndexOf(".") + 1);
        // RAR 压缩文件
        if (type.equalsIgnoreCase(Constants.COMPRESS_TYPE_RAR)) {
            // A new compresser is created per call, so nothing carries over between calls.
            Compresser compresser = new RarCompresser();
            compresser.compress(sourceFile, targetFile);
            // ZIP 压缩文件
        } else if (type.equalsIgnoreCase(Constants.COMPRESS_TYPE_ZIP)) {
            Compresser compresser = new ZipCompresser();
            compresser.compress(sourceFile, targetFile);
            // TAR 压缩文件
        } else if (type.equalsIgnoreCase(Constants.COMPRESS_TYPE_TAR)) {
            Compresser compresser = new TarCompresser();
            compresser.compress(sourceFile, targetFile);
            // 7zip 压缩文件
        } else if (type.equalsIgnoreCase(Constants.COMPRESS_TYPE_7ZIP)) {
            Compresser compresser = new SevenzipCompresser();
            compresser.compress(sourceFile, targetFile);
        } else {
            // compress throws a plain Exception for an unknown type, while decompress throws
            // CompressException for the same case.
            throw new Exception("Not support compress type!");
        }
    }

    /**
     * 解压缩静态方法
     * 
     * @param sourceFile
     * @param targetDir
     * @throws CompressException
     */
    public static void decompress(File sourceFile, File targetDir)
            throws CompressException {
        // Same extension rule as compress, applied to the archive being read.
        String type = sourceFile.getPath().substring(
                sourceFile.getPath().lastIndexOf(".") + 1);
        // RAR 解压
        if (type.equalsIgnoreCase(Constants.COMPRESS_TYPE_RAR)) {
            Compresser compresser = new RarCompresser();
            compresser.decompress(sourceFile, targetDir);
            // ZIP 解压
        } else if (type.equalsIgnoreCase(Constants.COMPRESS_TYPE_ZIP)) {
            Compresser compresser = new ZipCompresser();
            compresser.decompress(sourceFile, targetDir);
            // TAR 解压
        } else if (type.equalsIgnoreCase(Constants.COMPRESS_TYPE_TAR)) {
            Compresser compresser = new TarCompresser();
            compresser.decompress(sourceFile, targetDir);
            // 7zip 解压缩
        } else if (type.equalsIgnoreCase(Constants.COMPRESS_TYPE_7ZIP)) {
            Compresser compresser = new SevenzipCompresser();
            compresser.decompress(sourceFile, targetDir);
        } else {
            throw new CompressException("Not support compress type!");
        }
    }
}

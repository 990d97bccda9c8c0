package com.solvovel.util.compress;

public class Constants {

    public static final String COMPRESS_FILE_SEPARATOR = "/";

    // 7zip 文件扩展名
    public static final String COMPRESS_TYPE_7ZIP = "7zip";
    // RAR 文件扩展名
    public static final String COMPRESS_TYPE_RAR = "rar";
    // ZIP 文件扩展名
    public static final String COMPRESS_TYPE_ZIP = "zip";
    // TAR 文件扩展名
    public static final String COMPRESS_TYPE_TAR = "tar";
    // TARGZ 文件扩展名
    public static final String COMPRESS_TYPE_TARGZ = "tar.gz";
    // TARBZ2 文件扩展名
    public static final String COMPRESS_TYPE_TARBZ2 = "tar.bz2";
}

package com.solvovel.util.compress;

import java.io.File;

public interface Compresser {

    /**
     * 压缩
     * @param sourceFiles - 待压缩的文件集合
     * @param targetFile - 压缩生成的文件对象
     */
    public void compress(File[] sourceFiles, File targetFile);

    /**
     * 解压缩
     * @param sourceFile - 待解压缩的文件对象
     * @param targetDir - 解压缩目标文件夹
     */
    public void decompress(File sourceFile, File targetDir);
}

package com.solvovel.util.compress.sevenzip;

import com.solvovel.util.compress.Compresser;

import java.io.File;

/**
 * Compression Tool for the 7-Zip Format; not implemented, both operations do nothing
 */
public class SevenzipCompresser implements Compresser
{

	/**
	 * Returns normally for any arguments, null included; targetFile is never created or changed.
	 */
	@Override
	public void compress(File[] sourceFile, File targetFile) {
		// not implemented, does nothing
		
	}

	@Override
	public void decompress(File sourceFile, File targetFile) {
		// not implemented, does nothing
		
	}

}

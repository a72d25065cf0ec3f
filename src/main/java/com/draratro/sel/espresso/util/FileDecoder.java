/*
 * Decodes a bitmap from a file path with BitmapFactory.decodeFile, using the options held by
 * BitmapDecoder.
 */
package com.draratro.sel.espresso.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FileDecoder  extends BitmapDecoder {

	private final String mPath;

	public FileDecoder(String path) {
		mPath = path;
	}

	@Override
	public Bitmap decode() {
		return BitmapFactory.decodeFile(mPath, options());
	}

}

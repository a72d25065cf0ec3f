/*
 * Decodes a bitmap from an in-memory byte array by wrapping it in a ByteArrayInputStream and
 * passing the inherited options to BitmapFactory.
 */
package com.draratro.sel.espresso.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;

public class ByteArrayDecoder extends BitmapDecoder {

	private final byte[] mBytes;
	
	public ByteArrayDecoder(byte[] bytes) {
		mBytes = bytes;
	}

	@Override
	public Bitmap decode() {
		return BitmapFactory.decodeStream(new ByteArrayInputStream(mBytes), null, options());
	}
	
}

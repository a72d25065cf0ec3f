/*
 * Decodes a bitmap from an app resource, given by a Resources object and a resource id, passing
 * the inherited options to BitmapFactory.decodeResource.
 */
package com.draratro.sel.espresso.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourceDecoder extends BitmapDecoder {

	private final Resources mResources;
	private final int mResId;

	public ResourceDecoder(Resources resources, int resId) {
		
		mResources = resources;
		mResId = resId;
		
	}

	@Override
	public Bitmap decode() {
		return BitmapFactory.decodeResource(mResources, mResId, options());
	}
	
}

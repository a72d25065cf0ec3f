/*
 * Abstract base for bitmap decoders. It holds a Bitmap.Config and a BitmapFactory.Options that
 * subclasses read when they implement decode(). The setters return this, so calls can be chained.
 */
package com.draratro.sel.espresso.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

abstract public class BitmapDecoder {

	
	private Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;
	
	private BitmapFactory.Options mOptions = new BitmapFactory.Options();
	
	
	abstract public Bitmap decode();
	
	
	public Bitmap.Config config() {
		return mConfig;
	}
	
	public BitmapDecoder config(Bitmap.Config config) {
		mConfig = config;
		return this;
	}
	
	public BitmapFactory.Options options() {
		return mOptions;
	}
	
	public BitmapDecoder options(BitmapFactory.Options options) {
		mOptions = options;
		return this;
	}
	
}

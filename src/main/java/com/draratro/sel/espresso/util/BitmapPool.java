/*
 * Keeps shared, preallocated bitmaps grouped by size under keys of the form "width,height" so they
 * can be reused. reference() returns one shared instance and counts callers, and deleteInstance()
 * destroys it when the count drops to zero. create() allocates the per-size quantities from
 * BITMAP_SIZES into mCache. fill() copies each cached list into mPool, and get() and put() take
 * bitmaps from and return them to mPool.
 */
package com.draratro.sel.espresso.util;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BitmapPool {

	// width, height, number of bitmaps to preallocate
	private static final int BITMAP_SIZES[][] = {
			{450, 338, 0},
			{450, 300, 0},
			{285, 214, 0},
			{720, 540, 0}
	};


	private static final String TAG = BitmapPool.class.getSimpleName();
	
	private static BitmapPool sInstance = null;
	private static AtomicInteger sReferences = new AtomicInteger(0);

	
	/**
	 * mCache holds every allocated bitmap and is what destroy() recycles; mPool holds per-size
	 * working lists that get() removes from.
	 */
	private final Map<String, ArrayList<Bitmap>> mCache = new HashMap<String, ArrayList<Bitmap>>();
	private final Map<String, ArrayList<Bitmap>> mPool = new HashMap<String, ArrayList<Bitmap>>();
	
	
	protected BitmapPool() {
	}
	
	
	public static BitmapPool reference() {
		if (null == sInstance) {
			sInstance = new BitmapPool();
		}
		sReferences.incrementAndGet();
		return sInstance;
	}
	
	public static void deleteInstance() {
		if (null != sInstance) {
			// The instance is destroyed only when the last reference is released; a call after the
			// instance is already null does nothing.
			if (sReferences.decrementAndGet() <= 0) {
				sInstance.destroy();
				sInstance = null;
			}
		}
	}

	public synchronized void create() {
		
		// Any entry, even an empty list, means create() already ran, so repeat calls allocate
		// nothing.
		if (mCache.size() > 0) {
			return;
		}
		
		for (int[] specs : BITMAP_SIZES) {
			
			ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			int width = specs[0];
			int height = specs[1];
			int qty = specs[2];
			// For example, keyFor(450, 338) gives "450,338".
			String key = keyFor(width, height);
			for (int i = 0; i < qty; i++) {
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				bitmaps.add(bitmap);
			}
			mCache.put(key, bitmaps);
		}
		
	}

	public synchronized void destroy() {
		
		for (Map.Entry<String, ArrayList<Bitmap>> tuple : mCache.entrySet()) {
			ArrayList<Bitmap> bitmaps = tuple.getValue();
			for (Bitmap bitmap : bitmaps) {
				if (null != bitmap) {
					bitmap.recycle();
				}
			}
			bitmaps.clear();
		}
		
		mPool.clear();
		mCache.clear();
		
	}
	
	public synchronized void empty() {
		mPool.clear();
	}
	
	public synchronized void fill() {
		
		// Clear the pool.
		mPool.clear();
		
		for (Map.Entry<String, ArrayList<Bitmap>> tuple : mCache.entrySet()) {
			String key = tuple.getKey();
			ArrayList<Bitmap> bitmaps = tuple.getValue();
			ArrayList<Bitmap> entries = new ArrayList<Bitmap>();
			// A fresh list is used so that removals by get() leave the mCache list intact.
			entries.addAll(bitmaps);
			mPool.put(key, entries);
		}
		
	}
	
	public synchronized Bitmap get(int width, int height) {
		Bitmap bitmap = null;
		String key = keyFor(width, height);
		ArrayList<Bitmap> entries = mPool.get(key);
		if (null != entries) {
			if (entries.size() > 0) {
				// Takes the first free bitmap; the result is null if the size has no pool list or
				// the list is empty, e.g. get(100, 100).
				bitmap = entries.remove(0);
			}
		}
		return bitmap;
	}

	public synchronized void put(Bitmap bitmap) {
		if (null != bitmap) {
			String key = keyFor(bitmap.getWidth(), bitmap.getHeight());
			ArrayList<Bitmap> entries = mPool.get(key);
			// A bitmap whose size has no pool list is not added, so only sizes that fill() set up
			// are accepted.
			if (null != entries) {
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				entries.add(bitmap);
			}
		}
	}
	
	public String keyFor(int w, int h) {
		return w + "," + h;
	}
	
}

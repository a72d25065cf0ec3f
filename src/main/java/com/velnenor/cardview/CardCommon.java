/*
 * Holds process-wide static caches for card views: the favourite EPG channel list, loaded only by
 * refreshChannels, and the display size, measured on first request and kept until
 * refreshDisplaySize clears it.
 */
package com.velnenor.cardview;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.db.EpgChannelCache;

public class CardCommon {
	
	public static final String TAG = "CardCommon";
	
	private static EpgChannelList mChannelList;
	private static Rect mDisplay;

	/**
	 * Returns null until refreshChannels has run at least once.
	 */
	public static EpgChannelList getChannels() {
		return mChannelList;
	}
	
	public static Rect getDisplaySize(Context context) {
		if (mDisplay == null) {
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        DisplayMetrics metrics = new DisplayMetrics();
	        display.getMetrics(metrics); 
			mDisplay = new Rect();
			mDisplay.right = metrics.widthPixels;
			// The width goes into right and the height into top, while left and bottom stay 0, so
			// callers must read those two fields.
			mDisplay.top = metrics.heightPixels;
		}
		return mDisplay;
	}
	
	public static void refreshChannels(Context context) {
		EpgChannelCache cache = new EpgChannelCache(context);
		mChannelList = cache.getFavoriteEpgChannelListFromDb();
	}
	
	public static void refreshDisplaySize() {
		mDisplay = null;
	}
	
}

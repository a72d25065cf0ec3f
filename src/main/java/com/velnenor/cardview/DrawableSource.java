/*
 * Contract for loading a drawable, reporting success or failure with an id to a listener, and
 * later releasing it.
 */
package com.velnenor.cardview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface DrawableSource {
	
	public interface OnDrawableListener {
	
		public void onDrawableLoaded(Drawable drawable, String id, boolean fadein);
		
		public void onDrawableFailed(Exception ex, String id);
		
	}
	
	public boolean load(Context context, OnDrawableListener listener);
	
	public void release();
}

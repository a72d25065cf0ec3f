package com.draratro.sel.espresso.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class BitmapUtil {


	/**
	 * Set image to the specified ImageView.
	 *
	 * @param imageView
	 * @param resId
	 */
	public static void setImageResource(ImageView imageView, int resId) {
		if (imageView == null) {
			return;
		}

		recycleBitmap(imageView);

		// A resId of 0 clears the image instead of loading a resource.
		if (resId != 0) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * Set image to the specified ImageView which is in the target view.
	 *
	 * @param targetView
	 * @param viewId
	 * @param resId
	 */
	public static void setImageResource(View targetView, int viewId, int resId) {
		View imageView = targetView.findViewById(viewId);
		if (imageView != null && imageView instanceof ImageView) {
			setImageResource((ImageView)imageView, resId);
		}
	}

	/**
	 * Recycle ImageView's background Bitmap.
	 *
	 * @param view
	 */
	public static void recycleBitmap(ImageView view) {
		if (view == null) {
			return;
		}

		Drawable background = view.getBackground();
		// Only a BitmapDrawable background holds a bitmap to recycle; other drawables are left as
		// they are.
		if (background != null && background instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable)background).getBitmap();
			if (bitmap != null) {
				view.setBackgroundDrawable(null);
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * Recycle View's background Bitmap.
	 *
	 * @param view
	 */
	public static void recycleBitmap(View view) {
		if (view == null) {
			return;
		}

		Drawable background = view.getBackground();
		if (background != null && background instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable)background).getBitmap();
			if (bitmap != null) {
				view.setBackgroundDrawable(null);
				bitmap.recycle();
			}
		}
	}

}

/*
 * A single-method contract: a filter takes a bitmap and returns a processed bitmap.
 */
package com.draratro.fx;

import android.graphics.Bitmap;

/**
 * Filter class.
 */
public interface BitmapFilter {
    Bitmap apply(Bitmap bitmap);
}

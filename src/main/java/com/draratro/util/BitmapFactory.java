package com.draratro.util;

import android.graphics.Bitmap;

/**
 * <p/>
 * This is wrapper of BitmapFactory and Options.
 */
public class BitmapFactory extends android.graphics.BitmapFactory {

    /**
     * <p/>
     * This is wrapper of Options
     */
    public static class Options extends android.graphics.BitmapFactory.Options {
        /**
         * This hides, not overrides, the inherited inBitmap; access through the parent type sees
         * the inherited field.
         */
        public Bitmap inBitmap = null;
    }
}

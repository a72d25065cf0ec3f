/*
 * Shrinks bitmaps to a target width, a target height or a square bound, keeping the aspect ratio
 * and rounding the derived side up. Each helper returns a null or already recycled input
 * unchanged. When a new bitmap is produced, the source is recycled if recycling is allowed.
 */
package com.draratro.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.FloatMath;

public class BitmapUtils {

    /**
     * Recycles the source by default, so callers that still need the input must use the
     * three-argument form with false.
     */
    public static Bitmap scaleWidth(Bitmap bitmap, int width) {
        return scaleWidth(bitmap, width, true);
    }

    public static Bitmap scaleWidth(Bitmap bitmap, int width, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) return bitmap;

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        // Only shrinks: a bitmap no wider than the target keeps its size. Example: 800x600 to
        // width 400 gives height ceil(600*400/800) = 300, and ceil turns 299.6 into 300.
        if (bw > width) {
            bh = (int)FloatMath.ceil((((float)bh * (float)width) / (float)bw));
            bw = width;
        }

        Bitmap result = Bitmap.createScaledBitmap(bitmap, bw, bh, true);
        if (recycle && bitmap != result) bitmap.recycle();

        result.setDensity(bitmap.getDensity());

        return result;
    }

    public static Bitmap scaleHeight(Bitmap bitmap, int height) {
        return scaleHeight(bitmap, height, true);
    }

    public static Bitmap scaleHeight(Bitmap bitmap, int height, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) return bitmap;

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        // Example: 800x600 to height 300 gives width ceil(800*300/600) = 400. A bitmap no taller
        // than the target is left at its size.
        if (bh > height) {
            bw = (int)FloatMath.ceil((((float)bw * (float)height) / (float)bh));
            bh = height;
        }
        Bitmap result = Bitmap.createScaledBitmap(bitmap, bw, bh, true);
        if (recycle && bitmap != result) bitmap.recycle();

        result.setDensity(bitmap.getDensity());

        return result;

    }
    public static Bitmap scale(Bitmap bitmap, int size) {
        if (bitmap == null || bitmap.isRecycled()) return bitmap;

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        // The longer side is fitted to size, and a square bitmap takes the else branch. Example:
        // 600x800 with size 400 becomes ceil(600*400/800) = 300 by 400.
        if (bw > size || bh > size) {

            /* scale since width or height is larger */
            if (bw > bh) {

                bh = (int)FloatMath.ceil((((float)bh * (float)size) / (float)bw));
                bw = size;

            } else {

                bw = (int)FloatMath.ceil((((float)bw * (float)size) / (float)bh));
                bh = size;

            }

        }

        Bitmap result = Bitmap.createScaledBitmap(bitmap, bw, bh, true);
        // Unlike the other helpers, this has no flag and always recycles the source once a
        // different bitmap is returned.
        if (bitmap != result) bitmap.recycle();

        return result;
    }

    public static Bitmap dropShadow(Bitmap bitmap, Context context, int shadowSize, int color) {
        // TODO
        return bitmap;
    }

}

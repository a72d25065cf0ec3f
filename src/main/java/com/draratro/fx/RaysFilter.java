/*
 * Builds light rays from the bright parts of a bitmap. Pixels under a brightness threshold go
 * black and the rest turn gray, and a zoom blur from MotionBlurFilter then streaks them outward
 * from the center. The streaks are scaled by strength and added over the source at the chosen
 * opacity. The instance form stores its four settings in fields and hands them to the static
 * overloads.
 */
package com.draratro.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class RaysFilter extends MotionBlurFilter {
    private boolean mRaysOnly;
    private float mOpacity;
    private float mStrength;
    private float mThreshold;

    public RaysFilter() {
        // Defaults: full opacity, rays at half strength, no threshold so every pixel contributes,
        // and the source kept under the rays.
        this(1.0f, 0.5f, 0.0f, false);
    }

    public RaysFilter(float opacity, float strength, float threshold,
                                    boolean raysOnly) {
        mOpacity = opacity;
        mRaysOnly = raysOnly;
        mStrength = strength;
        mThreshold = threshold;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        return apply(source, mOpacity, mStrength, mThreshold, mRaysOnly);
    }

    public static Bitmap apply(Bitmap source, float opacity, float strength,
                               float threshold) {
        return apply(source, opacity, strength, threshold, false);
    }

    public static Bitmap apply(Bitmap source, float opacity, float strength,
                               float threshold, boolean raysOnly) {
        // Fixes the blur settings at angle 0, center 0.5, 0.5 and zoom 0.2.
        return apply(source, 0.0f, 0.5f, 0.5f, 0.0f, 0.0f,
                0.2f, opacity, strength, threshold, raysOnly);
    }

    public static Bitmap apply(Bitmap source, float angle, float centerX,
                               float centerY, float strengthTmp, float thetaTmp, float zoom,
                               float opacity, float strength, float threshold,
                               boolean raysOnly) {
    	 int width = source.getWidth();
         int height = source.getHeight();
         int[] srcPixels = new int[width];
         int[] pixels = new int[width];
         Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         Canvas canvas;
         Paint paint;
         // threshold is a 0..1 fraction of brightness compared against the sum R + G + B (0..765);
         // with 0.5 the cutoff is 382, so (200, 200, 0), summing 400, is kept and becomes gray
         // 133.
         int threshold2 = (int) (3f * threshold * 255.0f);

         for (int y = 0; y < height; y++) {
             source.getPixels(srcPixels, 0, width, 0, y, width, 1);

             for (int x = 0; x < width; x++) {
                 int inPixel = srcPixels[x];
                 // A keeps the alpha byte in place, so kept pixels keep their transparency while
                 // dropped ones become fully opaque black.
                 int A = inPixel & ~0xffffff;
                 int R = (inPixel >> 16) & 0xff;
                 int G = (inPixel >> 8) & 0xff;
                 int B = inPixel & 0xff;
                 int C = R + G + B;

                 if (C < threshold2) {
                     // below the threshold: opaque black
                     pixels[x] = 0xff000000;
                 } else {
                     C = C / 3;
                     pixels[x] = A | (C << 16) | (C << 8) | C;
                 }
             }
             bitmap.setPixels(pixels, 0, width, 0, y, width, 1);
         }

         // Radial blur
         Bitmap rayBitmap = MotionBlurFilter.apply(bitmap, 0.0f, 0.5f, 0.5f, 0f, 0f, 0.2f);
                  
         // Scale the rays by strength
         for (int y = 0; y < height; y++) {
        	 rayBitmap.getPixels(pixels, 0, width, 0, y, width, 1);
             source.getPixels(srcPixels, 0, width, 0, y, width, 1);
             for (int x = 0; x < width; x++ ) {
                 int inPixel = pixels[x];
                 int A = inPixel & ~0xffffff;
                 // Only the color channels are scaled; with strength 0.5 a channel of 200 becomes
                 // 100, and alpha passes through unchanged.
                 int R = (int) ((inPixel >> 16 & 0xff) * strength);
                 int G = (int) ((inPixel >> 8 & 0xff) * strength);
                 int B = (int) ((inPixel & 0xff) * strength);
                 R = PixelUtils.clamp(R);
                 G = PixelUtils.clamp(G);
                 B = PixelUtils.clamp(B);
                 pixels[x] = A | (R << 16) | (G << 8) | B;
             }
             rayBitmap.setPixels(pixels, 0, width, 0, y, width, 1);
         }

         /**
          * Combines the original image into the ray image unless only
          * the rays are wanted
          */
         bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         canvas = new Canvas(bitmap);
         paint = new Paint();
         if (!raysOnly) {
             paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
             canvas.drawBitmap(source, 0f, 0f, paint);
         }
         // ADD brightens what is already there with the rays. With raysOnly the canvas is
         // empty, so the rays show alone.
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
         // opacity maps to the paint alpha, so 1.0 gives 255 and 0.5 gives 127 after the int cast.
         paint.setAlpha((int) (255.0f * opacity));
         canvas.drawBitmap(rayBitmap, 0f, 0f, paint);

         return bitmap;

    }
}

/*
 * Smears a bitmap along a motion path using repeated half-alpha blends. Each pass draws the
 * previous result, then draws it again shifted, scaled and turned about a center, and the step
 * doubles after every pass. The instance form keeps its settings in fields and forwards them to
 * the static apply. That method owns two scratch bitmaps and swaps them between passes, so the
 * caller's bitmap is only read.
 */
package com.draratro.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class MotionBlurFilter implements BitmapFilter {
    private float mCenterX;
    private float mCenterY;
    private float mAngle;
    private float mDistance;
    private float mRotation;
    private float mZoom;

    public MotionBlurFilter() {
        // Defaults: a 100 pixel straight smear at angle 0 about the image center, with no rotation
        // or zoom.
        this(100.0f, 0.0f, 0.0f, 0.0f, 0.5f, 0.5f);
    }

    public MotionBlurFilter(float distance, float angle,
                            float rotation, float zoom,
                            float centerX, float centerY) {
        mCenterX = centerX;
        mCenterY = centerY;
        mAngle = angle;
        mDistance = distance;
        mRotation = rotation;
        mZoom = zoom;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // The static apply takes its arguments in a different order from the constructor.
        return apply(source, mAngle, mCenterX, mCenterY, mDistance, mRotation, mZoom);
    }

    public static Bitmap apply(Bitmap src, float angle, float centerX,
                               float centerY, float distance, float rotation, float zoom) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        float cx = src.getWidth() * centerX;
        float cy = src.getHeight() * centerY;

        // r is the center's distance from the top-left corner; zoom and rotation are scaled by it
        // to get how far they move a pixel.
        float r = (float) Math.sqrt((cx * cx) + (cy * cy));

        float dx = (float) (distance * Math.cos(angle));
        float dy = (float) -(distance * Math.sin(angle));

        float dr = (r * zoom);

        float dt = Math.abs(rotation * r);

        float size = dt + distance + dr;
        // size is the total travel in pixels and level the number of doubling passes; with the
        // defaults size is 100 and level 7, so the steps 1, 2, 4 ... 64 sum to 127.
        final int level = log2((int) size);

        dx /= size;
        dy /= size;
        zoom /= size;
        rotation /= size;

        // Sizes below 2 give level 0 and return an unblurred copy of the source.
        if (level == 0) {
            new Canvas(dst).drawBitmap(src, 0f, 0f, null);
            return dst;
        }

        /**
         * Two buffers are swapped on each pass; the scale is offset
         * by 0.0001.
         */
        Bitmap tmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Paint p = new Paint();
        p.setAntiAlias(true);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        p.setAlpha(128);
        for (int i = 0; i < level; i++) {
            Canvas c = new Canvas(tmp);
            c.drawBitmap(src, 0f, 0f, null);
            // Moves the copy about the center: translate to the center plus the step, scale and
            // rotate there, then translate back; rotation is converted from radians to degrees for
            // Canvas.
            c.translate(cx + dx, cy + dy);
            c.scale(1.0001f + zoom, 1.0001f + zoom);
            if (rotation != 0f) {
                c.rotate((float) (180f * rotation / Math.PI));
            }
            c.translate(-cx, -cy);
            c.drawBitmap(src, 0f, 0f, p);
            dx *= 2f;
            dy *= 2f;
            zoom *= 2f;
            rotation *= 2f;

            /**
             * Swap the buffers for the next pass.
             */
            src = tmp;
            final Bitmap swapBuf = dst;
            dst = tmp;
            tmp = swapBuf;
        }
        return dst;
    }

    private static int log2(int n) {
        int log = 0;
        for (int k = 1; k < n; k *= 2) {
            log++;
        }
        return log;
    }
}

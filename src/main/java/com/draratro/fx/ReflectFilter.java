/*
 * Appends a mirrored, fading copy of a bitmap's lower part below it, with a black gap in between.
 * The setters return this so settings can be chained before apply, which builds a new bitmap.
 */
package com.draratro.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * Applies reflect effect on the filter source bitmap given.
 */
public class ReflectFilter implements BitmapFilter {
    /**
     * A default Paint fills with opaque black, which is what the gap rectangle gets.
     */
    private static final Paint NULL_PAINT = new Paint();
    private int mAlpha = 255;
    private int mGap;
    private int mHeightOffset;
    /**
     * Fraction of the height that is mirrored; the default 0 asks for a zero-height reflection,
     * which createBitmap rejects, so set it before apply.
     */
    private float mRatio;
    private int mWidthOffset;

    public int alpha() {
        return mAlpha;
    }

    public ReflectFilter alpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    public int gap() {
        return mGap;
    }

    public ReflectFilter gap(int gap) {
        mGap = gap;
        return this;
    }

    public int heightOffset() {
        return mHeightOffset;
    }

    public ReflectFilter heightOffset(int offset) {
        mHeightOffset = offset;
        return this;
    }

    public float ratio() {
        return mRatio;
    }

    public ReflectFilter ratio(float ratio) {
        mRatio = ratio;
        return this;
    }

    public int widthOffset() {
        return mWidthOffset;
    }

    public ReflectFilter widthOffset(int offset) {
        mWidthOffset = offset;
        return this;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int srcWidth = source.getWidth() - mWidthOffset;
        int srcHeight = source.getHeight() - mHeightOffset;
        Matrix horizontalFlip = new Matrix();
        horizontalFlip.preScale(1.0f, -1.0f);

        // For a 100 x 200 source with no offsets and ratio 0.25, this copies rows 150..199, and
        // the -1 y scale turns them upside down.
        Bitmap reflection = Bitmap.createBitmap(source, 0, (int)(srcHeight - srcHeight * mRatio), srcWidth, (int)(srcHeight * mRatio), horizontalFlip, false);
        Bitmap composite = Bitmap.createBitmap(srcWidth, (int)(srcHeight * mRatio) + srcHeight + mGap, Bitmap.Config.ARGB_8888);

        Canvas compositeCanvas = new Canvas(composite);
        compositeCanvas.drawBitmap(source, 0f, 0f, null);
        compositeCanvas.drawRect(0, srcHeight, srcWidth, srcHeight + mGap, NULL_PAINT);
        compositeCanvas.drawBitmap(reflection, 0f, srcHeight + mGap, null);

        Paint gradient = new Paint();
        // The alpha runs from mAlpha at the source's bottom to 0 at the composite's bottom; DST_IN
        // multiplies what is drawn by it, so the gap and the reflection fade out. mAlpha must stay
        // within 0..255 to fit the alpha byte.
        LinearGradient shader = new LinearGradient(0f, (float)source.getHeight(), 0f, (float)composite.getHeight(), (mAlpha << 24) | 0xffffff, 0xffffff, Shader.TileMode.CLAMP);
        gradient.setShader(shader);
        gradient.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        compositeCanvas.drawRect(0, srcHeight, srcWidth, composite.getHeight() + mGap, gradient);
        // The reflection is already drawn into composite, so its memory can be freed.
        reflection.recycle();
        return composite;
    }
}

package com.draratro.image;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

/**
 * This class should be used when a {@link Bitmap} is already loaded, or when loading from local resources. However operations like applying a
 * drop shadow, or rounded corners which usually takes a long time should still be applied, or <i>started</i> from an {@link ImageRequest}.
 *
 * This class will cache the bitmap despite the fact that it is already in memory. The reason for this, is because any use of a delegate would most likely cause
 * large regressions to bitmap display time, as each bitmap will have to be processed again when shown.
 */
public class BitmapImageRequest extends BaseImageRequest {

    /**
     * Weak reference to the supplied bitmap. It is null when the request was built from an id
     * only.
     */
    private WeakReference<Bitmap> mBitmap;

    public BitmapImageRequest(Bitmap bmp) {
        super();

        mBitmap = new WeakReference<Bitmap>(bmp);
    }

    public BitmapImageRequest(String id) {
        super(id);
    }

    @Override
    public Bitmap executeImmediately() {
        return executeImmediatelyQuietly();
    }

    /**
     * Post-processes the held bitmap directly with recycling allowed. If the bitmap was collected,
     * null flows through scaling, the delegate and caching.
     */
    @Override
    public Bitmap executeImmediatelyQuietly() {
        // no bitmap is held when the request was created from an id only
        Bitmap bmp = super.doInBackground(mBitmap != null ? mBitmap.get() : null);

        return bmp;
    }

}

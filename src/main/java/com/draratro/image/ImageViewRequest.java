/*
 * Wraps an image request so that its bitmap, or its default image, is shown in an ImageView once
 * the request ends. The view is held through a weak reference, and that reference is cleared on
 * completion, failure or cancel so the request no longer holds the view.
 */
package com.draratro.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.draratro.model.event.BaseRequestEvent;

import java.lang.ref.WeakReference;

/**
 * {@link ImageRequest} wrapper that shows its result in an {@link ImageView}.
 *
 */
public class ImageViewRequest
    extends ImageRequestWrapper {

    private WeakReference<ImageView> mView = new WeakReference<ImageView>(null);

    /**
     * @param image
     * @param view
     */
    public ImageViewRequest(ImageRequest image, ImageView view) {
        super(image);

        // Using the view as the key lets ImageClient.execute(ImageRequest, ImageView) cancel an
        // earlier request for the same view before it queues this one.
        image.key(view);
        mView = new WeakReference<ImageView>(view);
    }

    public ImageView view() {
        return mView.get();
    }

    /* (non-Javadoc)
     * @see com.draratro.image.ImageRequestWrapper#doCancelled(com.draratro.model.event.BaseRequestEvent)
     */
    @Override
    protected void doCancelled(BaseRequestEvent<?> event) {
        mView.clear();
    }

    @Override
    protected void doCompleted(BaseRequestEvent<?> event) {
        ImageRequest image = (ImageRequest)event.request();

        Bitmap bitmap = image.bitmap();
        // A completed request with no bitmap falls back to its default image.
        if (bitmap == null) {
            bitmap = image.defaultImage();
        }
        if (view() != null && bitmap != null) {
            view().setImageBitmap(bitmap);
        }

        mView.clear();
    }

    /* (non-Javadoc)
     * @see com.draratro.image.ImageRequestWrapper#doFailed(com.draratro.model.event.BaseRequestEvent)
     */
    @Override
    protected void doFailed(BaseRequestEvent<?> event) {
        ImageRequest image = (ImageRequest)event.request();

        Bitmap bitmap = image.defaultImage();
        // On failure only the default image is shown, and only if both it and the view still
        // exist.
        if (bitmap != null && view() != null) {
            mView.get().setImageBitmap(bitmap);
        }

        mView.clear();
    }

    @Override
    public boolean cancel() {
        if (mView != null) {
            mView.clear();
        }
        return super.cancel();
    }

}

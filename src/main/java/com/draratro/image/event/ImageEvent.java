package com.draratro.image.event;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.draratro.model.Request;
import com.draratro.model.event.BaseRequestEvent;

/**
 * The event an image request dispatches when it ends: "complete" with the loaded bitmap, or
 * "cancel". It carries the request's data bundle.
 */
public class ImageEvent extends BaseRequestEvent<Request.Listener> {

    /**
     * The loaded bitmap, or null when loading failed or the request was cancelled.
     */
    public final Bitmap bitmap;

    private Bundle mData;

    public ImageEvent(Bitmap bitmap) {
        this(COMPLETE, bitmap);
    }

    public ImageEvent(String type, Bitmap bitmap) {
        super(type, null);
        this.bitmap = bitmap;
    }

    public Bundle data() {
        return mData;
    }

    public ImageEvent data(Bundle data) {
        mData = data;
        return this;
    }
}

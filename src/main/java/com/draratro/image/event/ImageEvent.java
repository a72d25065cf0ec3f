package com.draratro.image.event;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.draratro.image.ImageRequest;
import com.draratro.model.Request;
import com.draratro.model.event.BaseRequestEvent;

/**
 * The event an image request dispatches when it ends: "complete", or "cancel". It carries the
 * request, with its loaded bitmap, and the request's data bundle.
 */
public class ImageEvent extends BaseRequestEvent<Request.Listener> {

    private Bundle mData;

    public ImageEvent(ImageRequest request) {
        this(COMPLETE, request);
    }

    public ImageEvent(String type, ImageRequest request) {
        super(type, request);
    }

    /**
     * The loaded bitmap of the request, or null when loading failed or the request was cancelled.
     */
    public Bitmap bitmap() {
        return ((ImageRequest) request()).bitmap();
    }

    public Bundle data() {
        return mData;
    }

    public ImageEvent data(Bundle data) {
        mData = data;
        return this;
    }
}

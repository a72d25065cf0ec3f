package com.draratro.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.draratro.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@link ImageRequest} implementation for resources and media store.
 *
 */
public class ResourceImageRequest
    extends BaseImageRequest {

    private Context mContext;
    private Resources mResources;

    /**
     * Resource id associated with this URI, if any.
     *
     */
    private int mResourceId;

    /**
     * Image URI.
     *
     */
    private String mUri;



    public ResourceImageRequest(Context context, String uri) {
        super(uri);

        if (context != null) {
            // The application context is kept for content resolving, while resources come from the
            // context passed in.
            mContext = context.getApplicationContext();
            mResources = context.getResources();
        }

        mUri = uri;

        // DRAWABLE:
        if (mUri.startsWith("drawable:")) {
            try {
                mResourceId = Integer.valueOf(uri.substring("drawable://".length()));
            }
            catch (NumberFormatException e) {
            }
        }
    }

    public ResourceImageRequest(Context context, int resourceId) {
        super("drawable://" + resourceId);

        mContext = context;
        mUri = id();
        mResourceId = resourceId;

        if (context != null) {
            mResources = context.getResources();
        }
    }

    /* (non-Javadoc)
     * @see com.draratro.image.ImageRequest#executeImmediately()
     */
    @Override
    public Bitmap executeImmediately() {
        Bitmap bitmap = null;

        // A negative resource id or a missing context or URI skips decoding, so null is returned.
        if (mContext != null && mUri != null && mResourceId >= 0) {

            // RESOURCE:
            if (mResourceId > 0) {
                try {
                    // An IllegalArgumentException from decoding is swallowed, which leaves the
                    // bitmap null.
                    bitmap = BitmapFactory.decodeResource(mResources, mResourceId, options());
                }
                catch (IllegalArgumentException e) {
                }
            }

            // CONTENT:
            else if (mUri.startsWith("content:")) {
                InputStream stream = null;
                try {
                    // A FileNotFoundException is logged and leaves the bitmap null; the stream is
                    // closed in finally either way.
                    stream = mContext.getContentResolver().openInputStream(Uri.parse(mUri));
                    bitmap = BitmapFactory.decodeStream(stream, null, options());
                } catch (FileNotFoundException e) {
                    Logger.w("", "could not load thumbnail: " + mUri);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            // FILE:
            else {
                // Any URI that is neither a resource nor "content:" is treated as a file path and
                // decoded without options().
                bitmap = BitmapFactory.decodeFile(mUri);
            }

            // notify super class
            bitmap = super.doInBackground(bitmap);
        }

        // Returns null when decoding was skipped; otherwise it returns what doInBackground made of
        // the decoded bitmap.
        return bitmap;
    }
}

package com.draratro.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * {@link ImageRequest} implementation for HTTP and Local (file, resources) content.
 *
 */
public class UriImageRequest
    extends BaseImageRequest {

    // ==========================================================
    // Key
    // ==========================================================

    /**
     * Additional keys for save instance state support.
     *
     */
    public interface Key {
        /** Response headers returned by the request strategy */
        public static final String RESPONSE_HEADERS = "com.draratro.image.RESPONSE_HEADERS";
    }

    // ==========================================================
    // Const
    // ==========================================================

    /** Default socket connection timeout */
    public static final int CONNECTION_TIMEOUT = 10 * 1000;
    /** Default socket timeout */
    public static final int SOCKET_TIMEOUT = 30 * 1000;

    // ==========================================================
    // Variables
    // ==========================================================

    private Context mContext;

    /**
     * Image URI.
     *
     */
    private String mUri;

    /**
     * Strategy used to load the image.
     *
     */
    private UriImageRequestStrategy mStrategy;

    // ==========================================================
    // Constructors
    // ==========================================================

    /**
     * @param uri unique image identifier
     */
    public UriImageRequest(String uri) {
        // With no context, the strategy receives a null context.
        this(uri, null);
    }

    /**
     * @param context
     * @param uri
     */
    public UriImageRequest(String uri, Context context) {
        super(uri);

        if (context != null) {
            mContext = context.getApplicationContext();
        }

        mUri = uri;
        // The strategy is created once here. It reads the URI through request().uri(), so a later
        // uri(String) change reaches it.
        mStrategy = new HttpClientStrategy(this, mContext);
    }

    // ==========================================================
    // Getters and Setters
    // ==========================================================

    /** @return image URI */
    public String uri() {
        return mUri;
    }

    /**
     * Sets the {@link UriImageRequest}'s URI.
     *
     * @param uri the image URI
     * @return this {@link UriImageRequest}
     */
    public UriImageRequest uri(String uri) {
        mUri = uri;
        // The id is kept equal to the URI, because ImageClient uses the id as the cache key.
        id(mUri);
        return this;
    }

    @Override
    public boolean cancel() {
        // The context reference is dropped on cancel. The strategy keeps the context it was given.
        mContext = null;
        return super.cancel();
    }

    /* (non-Javadoc)
     * @see com.draratro.image.ImageRequest#executeImmediately()
     */
    @Override
    public Bitmap executeImmediately() {
        Bitmap bitmap = null;

        // A cancelled request returns null without running the strategy. Otherwise the response
        // headers are stored in data() even when they are null, then the result goes through
        // doInBackground.
        if (!isCancelled()) {
            // execute the strategy
            Bitmap result = mStrategy.execute();

            // set additional keys
            data().putSerializable(Key.RESPONSE_HEADERS, mStrategy.responseHeaders());

            // notify super class
            bitmap = doInBackground(result);
        }

        return bitmap;
    }

}

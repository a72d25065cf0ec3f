package com.draratro.image;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.draratro.geom.Size;
import com.draratro.image.event.ImageEvent;
import com.draratro.log.SLog;
import com.draratro.util.AsyncTask;
import com.draratro.util.BitmapFactory;
import com.draratro.util.TaskPool.BaseTask;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Abstract base for image requests run as a task whose background step yields a Bitmap. The result
 * and the default image are held only weakly, so they can be collected once no other code
 * references them.
 */
public abstract class BaseImageRequest extends BaseTask<Void, Integer, Bitmap> implements ImageRequest {
    public static final String TAG = BaseImageRequest.class.getSimpleName();

    private Delegate mDelegate;
    private BitmapFactory.Options mOptions;
    private String mId;
    private boolean mAsync = true;
    /**
     * Holds the result weakly, so bitmap() returns null before the request finishes or after the
     * bitmap is collected.
     */
    private WeakReference<Bitmap> mBitmap = new WeakReference<Bitmap>(null);
    private boolean mCacheable = true;
    private Bundle mData = new Bundle();
    private WeakReference<Bitmap> mDefaultImage = new WeakReference<Bitmap>(null);
    private boolean mRecycleable = true;
    /**
     * Zero in one dimension means derive it from the other; zero in both means no scaling. Updated
     * in place by scaledSize(Size) and never replaced.
     */
    private final Size<Integer> mScaledSize = new Size<Integer>(0, 0);

    public BaseImageRequest(String id) {
        super();

        mId = id;
        // The task key is always set from the same value as the id; id(String) keeps the two in
        // step.
        key(id);
    }

    public BaseImageRequest() {
        // Without an explicit id, each request gets a fresh random one. Since results are cached
        // under id(), such a result is never cached under any other request's id.
        this(UUID.randomUUID().toString());
    }

    /**
     * Tells the Image Client to execute this request asynchronously or run
     * immedieatly. It is recommended that you always have this set to true.
     */
    public BaseImageRequest async(boolean shouldRunAsync) {
        mAsync = shouldRunAsync;

        return this;
    }

    /**
     * Tells the Image Client that this image can, and should be cached after it
     * is loaded.
     */
    @Override
    public boolean isCacheable() {
        return mCacheable;
    }

    /**
     * Sets if this ImageRequest is cacheable.
     */
    public BaseImageRequest cacheable(boolean cacheable) {
        mCacheable = cacheable;

        return this;
    }

    /**
     * Attempts to stop an in-progress request.
     * 
     * @return If the request has finished, or was already cancelled, this method will return false.
     * 
     *         Should be overridden to return true.
     *         All References to the request and bitmap returned should be de-referenced.
     *
     */
    @Override
    public boolean cancel() {
        return false;
    }

    /**
     * All logic for loading / manipulating the bitmap should be done in this method.
     *
     * Can be called from a background thread.
     *
     * Image Client is an example of how to call this correctly.
     *
     * @return
     */
    @Override
    public Bitmap executeImmediately() {
        return null;
    }

    /**
     * Starts the request through doExecute().
     *
     * @return
     */
    @Override
    public final Object execute() {
        doExecute();

        return null;
    }

    public Bundle data() {
        return mData;
    }

    /**
     * Gets this ImageRequests id
     */
    @Override
    public String id() {
        return mId;
    }

    /**
     * Sets the ID for this request.
     */
    @Override
    public BaseImageRequest id(String id) {
        mId = id;
        key(id);

        return this;
    }

    /**
     * Gets the image set as the default image.
     */
    @Override
    public Bitmap defaultImage() {
        return mDefaultImage.get();
    }

    /**
     * Sets the default bitmap to be used if an error occurs
     */
    public BaseImageRequest defaultImage(Bitmap bmp) {
        // Clearing the old reference drops only this request's hold. The bitmap itself stays valid
        // for other holders.
        if (mDefaultImage != null) mDefaultImage.clear();
        mDefaultImage = new WeakReference<Bitmap>(bmp);

        return this;
    }

    /**
     * Returns the current delegate attached to this ImageRequest
     *
     * @see {@link Delegate}
     */
    public Delegate delegate() {
        return mDelegate;
    }

    public BaseImageRequest delegate(Delegate delegate) {
        mDelegate = delegate;

        return this;
    }

    /**
     * Checks if recycleable is set, and the request is not cacheable.
     */
    public boolean isRecycleable() {
        // A cacheable request is never recycleable. Scaling may recycle the source bitmap, and a
        // bitmap shared through the cache must stay usable for other requests.
        return mRecycleable && !mCacheable;
    }

    /**
     * Sets if this image is recycleable or not.
     */
    public BaseImageRequest recycleable(boolean recycleable) {
        mRecycleable = recycleable;

        return this;
    }

    /**
     * Snapshot of the current result, held weakly, so data() may later return null.
     */
    public Response response() {
        return new Response(bitmap());
    }

    /**
     * Gets the bitmap for this ImageRequest. Only valid once the ImageEvent has returned. Recommended that event.bitmap is used.
     */
    @Override
    public Bitmap bitmap() {
        return mBitmap.get();
    }

    protected BaseImageRequest bitmap(Bitmap bmp) {
        if (mBitmap != null) mBitmap.clear();
        mBitmap = new WeakReference<Bitmap>(bmp);

        return this;
    }

    /**
     * Returns the BitmapFactory.Options used, if any were set. This only useful for overriding {@link executeImmediately}.
     */
    public BitmapFactory.Options options() {
        return mOptions;
    }

    /**
     * The options to apply to the bitmap being loaded. This only useful for overriding {@link executeImmediately}.
     */
    public BaseImageRequest options(BitmapFactory.Options options) {
        mOptions = options;

        return this;
    }

    /**
     * Returns the new configured size of the image, if {@link scaledSize} were called.
     */
    @Override
    public Size<Integer> scaledSize() {
        return mScaledSize;
    }

    /**
     * The new size the bitmap should be scaled to. The scaling is applied before the delegate is called. If either the width or height is set
     * to zero, then the other dimension will be scaled relative to the same aspect ratio. However,
     * if both dimensions (height, width) are set to zero, then no scaling of the bitmap will occur.
     *
     * Always defaults to zero.
     */
    public BaseImageRequest scaledSize(Size<Integer> size) {
        // Copies the values instead of keeping the caller's Size, so later changes to the argument
        // don't affect this request. A null size throws.
        mScaledSize.height = size.height;
        mScaledSize.width = size.width;

        return this;
    }

    /*
     * Default implementation for doInBackground(). If overriding this method,
     * this must be called. If you can, use doInBackground(Bitmap) to simplify
     * the loading process.
     */
    @Override
    protected Bitmap doInBackground(Void... params) {
        /*
         * 1.) Check if already in cache 2.) If cached, post-process the cached
         * bitmap and do not cache it again 3.) Otherwise load the bitmap
         */

        Bitmap bmp;
        // Cache hit: the cached bitmap is post-processed instead of loading again.
        Bitmap cached = ImageClient.instance().getCached(this);

        if (cached != null) {

            bmp = doInBackground(cached);
            // Cleared only after post-processing, so it affects later calls on this request. In
            // this pass, isCacheable(bmp) decides, and it never re-puts the unchanged cached
            // instance.
            mCacheable = false;

        } else {

            // Cache miss: subclasses load here and call doInBackground(Bitmap) themselves, as
            // BitmapImageRequest does.
            bmp = executeImmediately();

        }

        return bmp;
    }

    /**
     * Performs all necessary post-processing, such as {@link scaledSize} and
     * {@link Delegate.process}, and caches the result if it is cacheable.
     *
     * This can be used for the typical case where simply downloading an image, and manipulating it is all that is required.
     */
    protected Bitmap doInBackground(Bitmap bmp) {
        return doInBackground(bmp, true);
    }

    /**
     * recycle permits recycling the source after scaling. This happens only when no cache entry
     * exists and isRecycleable() holds, so a cached bitmap is never recycled here.
     */
    protected Bitmap doInBackground(Bitmap bmp, boolean recycle) {

        // A recycled input is returned as-is, skipping scaling, the delegate and caching.
        if (bmp != null && bmp.isRecycled()) {
            if (SLog.DEBUG) SLog.w(TAG, "loaded bitmap is recycled, that's not good");

            return bmp;
        }

        // Looked up again because this method can be called directly, not only from
        // doInBackground(Void...).
        Bitmap cached = ImageClient.instance().getCached(this);

        /*
         * 3.) resize if scaleWidth != 0. scaled if needed
         */
        // checks if scaledSize needs to apply.
        if (bmp != null && mScaledSize != null && (mScaledSize.width > 0 || mScaledSize.height > 0)) {
            // check if needs scale at all
            if (bmp.getWidth() != mScaledSize.width || bmp.getHeight() != mScaledSize.height) {
                // One-dimension targets keep the aspect ratio, and those helpers only shrink.
                // Example: 800x600 with height 300 becomes 400x300. When both dimensions are above
                // zero, the bitmap is scaled to exactly that size.
                if (mScaledSize.height > 0 && mScaledSize.width == 0) {
                    // need to scale height
                    bmp = BitmapUtils.scaleHeight(bmp, mScaledSize.height, recycle && cached == null && isRecycleable());
                } else if (mScaledSize.width > 0 && mScaledSize.height == 0) {
                    // need to scale width
                    bmp = BitmapUtils.scaleWidth(bmp, mScaledSize.width, recycle && cached == null && isRecycleable());
                } else if (mScaledSize.width > 0 && mScaledSize.height > 0) {
                    // need to scale both dimensions
                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, mScaledSize.width, mScaledSize.height, true);
                    if (scaled != bmp && recycle && cached == null && isRecycleable()) bmp.recycle();
                    bmp = scaled;
                }
            }
        }

        /*
         * 4.) post processing, etc. here
         */
        if (mDelegate != null) bmp = mDelegate.process(bmp);

        // The delegate runs before the put, so the cache holds the processed bitmap. The delegate
        // can receive null.
        if (isCacheable(bmp)) ImageClient.instance().put(id(), bmp);

        return bmp;
    }

    /**
     * Returns false for null, for a non-cacheable request, or when bmp is the cached instance
     * itself. With an existing entry, it returns true only if bmp has more pixels. With no entry,
     * it returns true.
     */
    boolean isCacheable(Bitmap bmp) {

        boolean should = false;

        Bitmap cached = ImageClient.instance().getCached(this);

        if (bmp == null || !mCacheable || cached == bmp) {

            should = false;

        } else if (cached != null) {

            if (SLog.DEBUG && ImageClient.DEBUG) {
                final int cachedWidth = cached.getWidth();
                final int cachedHeight = cached.getHeight();
                final int bitmapWidth = bmp.getWidth();
                final int bitmapHeight = bmp.getHeight();
                SLog.w(ImageClient.TAG, "already cached, cached width: " + cachedWidth);
                SLog.w(ImageClient.TAG, "already cached, cached height: " + cachedHeight);
                SLog.w(ImageClient.TAG, "already cached, bitmap width: " + bitmapWidth);
                SLog.w(ImageClient.TAG, "already cached, bitmap height: " + bitmapHeight);
                SLog.w(ImageClient.TAG, "already cached, size diff: " + (bitmapWidth * bitmapHeight - cachedWidth * cachedHeight));
            }

            // Compares pixel areas. Example: a cached 200x100 (20000) is replaced by a 300x150
            // (45000), but not by a 100x100 (10000).
            if (cached.getWidth() * cached.getHeight() < bmp.getWidth() * bmp.getHeight()) {

                should = true;

            } else {

                should = false;

            }

        } else {

            should = true;

        }

        return should;
    }

    @Override
    protected void doPostExecute(Bitmap result) {
        // A cancelled request still dispatches an event, typed "cancel". Both events carry this
        // request, with the result stored, and the data bundle.
        if (isCancelled()) {
            dispatchEvent(new ImageEvent("cancel", bitmap(result)).data(data()));
        } else {
            dispatchEvent(new ImageEvent(bitmap(result)).data(data()));
        }
    }

    protected void doExecute() {
        // The inline executor runs the whole task, background step included, on the calling
        // thread, so this call blocks until the bitmap is loaded.
        if (!mAsync) {

            executeOnExecutor(new Executor() {

                @Override
                public void execute(Runnable command) {
                    command.run();

                }
            });

        } else {
            // Uses the shared thread pool, so several requests may run at once.
            super.execute(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A delegate is provided to apply post processing to an image. A delegate should <b>NOT</b> be used for load operations, or for processing that
     * takes a long time.
     * <p>
     * The use cases for delegates are for applying gradients, rounding corners, adding drop shadows, dimming, etc. A basic rendering of the bitmap is
     * reasonable, however load operations should still be done in {@link ImageRequest.executeImmediately()}.
     * </p>
     *
     * @see {@link ImageRequest}
     */
    public interface Delegate {

        /**
         * Is called when an bitmap starts processing. After the user has done their on bitmap operations, they must return a new bitmap.
         */
        Bitmap process(Bitmap bmp);
    }

    /**
     * Holds the bitmap weakly, so data() returns null once it is collected.
     */
    final class Response implements com.draratro.model.Response<Bitmap> {
        private WeakReference<Bitmap> mBitmap = new WeakReference<Bitmap>(null);

        Response(Bitmap b) {
            mBitmap = new WeakReference<Bitmap>(b);
        }

        @Override
        public Bitmap data() {
            return mBitmap.get();
        }

    }
}

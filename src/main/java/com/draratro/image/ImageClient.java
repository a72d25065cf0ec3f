package com.draratro.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.draratro.log.SLog;
import com.draratro.model.Image;
import com.draratro.util.TaskPool;

/**
 * Asynchronously loads and caches images from various sources using <source>Image.request()</source>
 *
 */
public class ImageClient {

    /** Debug tag: "ImageClient" */
    public static final String TAG = ImageClient.class.getSimpleName();

    /** Turn debugging on and off */
    public static boolean DEBUG = false;

    /**
     * Default maximum number of near-concurrent requests
     *
     */
    private static final int MAX_CONCURRENT_REQUESTS = 4;

    /**
     * Default maximum image cache size in megabytes.
     *
     */
    private static final int MAX_CACHE_SIZE = 8;

    /**
     * Singleton instance.
     *
     */
    static ImageClient sInstance;

    /**
     * Asynchronous tasks executor.
     *
     */
    private final TaskPool mTasks;

    /**
     * LRU Cache.
     *
     */
    private LruCache<String, Bitmap> mCache;

    /**
     * Private constructor...
     *
     */
    private ImageClient(int cacheMegaBytes, int maxConcurrentRequests) {
        if (SLog.DEBUG && DEBUG) {
            SLog.i(TAG, "new ImageClient : cache size: " + cacheMegaBytes + ", max concurrent requests: " + maxConcurrentRequests);
        }

        // The cache limit is counted in bytes because sizeOf returns bytes: 8 MB gives 8 * 1024 *
        // 1024 = 8,388,608. Values of 2048 or more overflow int.
        int cacheBytes = cacheMegaBytes * 1024 * 1024;
        mCache = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                int size = 0;
                if (value != null) {
                    // return value.getByteCount() which is found in API 12 (HONEYCOMB_MR1)
                    size = value.getRowBytes() * value.getHeight();
                }
                return size;
            }
        };

        if (SLog.DEBUG && DEBUG) {
            doPrintCacheStats();
        }

        mTasks = new TaskPool(maxConcurrentRequests);
    }

    /**
     * Get ImageClient instance.
     *
     * @return {@link ImageClient}
     */
    public static ImageClient instance() {
        return instance(MAX_CACHE_SIZE, MAX_CONCURRENT_REQUESTS);
    }

    /**
     * Get ImageClient instance. Once created, the cache size of the client cannot be changed.
     *
     * @param cacheMegaBytes Size of in-memory cache in megabytes
     * @return {@link ImageClient}
     */
    public static ImageClient instance(int cacheMegaBytes) {
        return instance(cacheMegaBytes, ImageClient.MAX_CONCURRENT_REQUESTS);
    }

    /**
     * Get ImageClient instance. Once created, the cache size of the client cannot be changed.
     *
     * @param cacheMegaBytes Size of in-memory cache in megabytes
     * @param maxConcurrentRequests max queue size
     * @return {@link ImageClient}
     */
    public static ImageClient instance(int cacheMegaBytes, int maxConcurrentRequests) {
        // The arguments are used only when the client is first created. Later calls return the
        // existing client and ignore them.
        if (sInstance == null) {
            sInstance = new ImageClient(cacheMegaBytes, maxConcurrentRequests);
        }
        return sInstance;
    }

    /**
     * Delete this {@link ImageClient}'s singleton instance.
     *
     * @see #instance()
     * @see #instance(int)
     * @see #instance(int, int)
     */
    public static void deleteInstance() {
        if (SLog.DEBUG && DEBUG) {
            SLog.i(TAG, "ImageClient.deleteInstance");
        }
        // printCacheStats calls instance(). If no client exists, that call creates one with the
        // default sizes, so the delete below then acts on that new client.
        printCacheStats();

        synchronized(instance().mCache) {
            instance().mCache.evictAll();
        }

        instance().mTasks.delete();
        // Clearing the reference lets the next instance() call build a new client with new sizes.
        sInstance = null;
    }

    /**
     * Print cache statistics
     *
     */
    public static void printCacheStats() {
        instance().doPrintCacheStats();
    }

    /**
     * Print cache statistics
     *
     */
    private void doPrintCacheStats() {
        // Statistics are logged only when both SLog.DEBUG and this class's DEBUG are set.
        if (SLog.DEBUG && DEBUG) {
            synchronized(mCache) {
                LruCache cache = mCache;
                SLog.i(TAG, "create count:   " + cache.createCount());
                SLog.i(TAG, "eviction count: " + cache.evictionCount());
                SLog.i(TAG, "hit count:      " + cache.hitCount());
                SLog.i(TAG, "max size:       " + cache.maxSize());
                SLog.i(TAG, "miss count:     " + cache.missCount());
                SLog.i(TAG, "put count:      " + cache.putCount());
                SLog.i(TAG, "size:           " + cache.size());
            }
        }
    }

    /**
     * Cancel a single {@link ImageRequest}
     *
     * @param image {@link BaseImageRequest}
     */
    public void cancel(BaseImageRequest image) {
        if (image != null) {
            mTasks.cancel(image.id());
        }
    }

    /**
     * Cancel a single queued or active image using the specified key.
     *
     * @param key Cache and queue key
     * @return true if successful
     */
    public boolean cancel(Object key) {
        return (mTasks != null) ? mTasks.cancel(key) : false;
    }

    /**
     * Get cached image if it exists.
     *
     * @param request {@link ImageRequest}
     * @return null if there is no cached version
     */
    synchronized Bitmap getCached(BaseImageRequest request) {
        // The cache is keyed by the request id, which is the same string put() receives as uri.
        Bitmap bitmap = mCache.get(request.id());
        if (bitmap != null) {
            Log.w(TAG, "cache hit: " + request.id() + ", " + bitmap + ", density: " + bitmap.getDensity());
            printCacheStats();
        }
        return bitmap;
    }

    /**
     * Update the in-memory LRU cache immediately.
     *
     * @param uri cache key
     * @param bitmap image to put in the cache
     */
    synchronized void put(String uri, Bitmap bitmap) {
        if (bitmap != null) {
            mCache.put(uri, bitmap);
            Log.w(TAG, "cache add: " + uri + ", " + bitmap + ", density: " + bitmap.getDensity());
        }
        printCacheStats();
    }

    /**
     * Execute this {@link Image}'s {@link ImageRequest}
     *
     * @param image
     * @param view
     * @return {@link ImageRequest}
     */
    public ImageRequest execute(Image image, ImageView view) {
        return execute(image.request(), view);
    }

    /**
     * Execute a drawable resource to be displayed in the given {@link ImageView}.
     *
     * @param context context used to load the resource
     * @param view target
     * @param resource drawable resource id
     * @return {@link ImageRequest}
     * @see #execute(String, ImageView)
     */
    public ImageRequest execute(Context context, int resource, ImageView view) {
        return execute(new ResourceImageRequest(context, resource), view);
    }

    /**
     * Execute a URI to be displayed in the given {@link ImageView}
     *
     * @param view target
     * @param uri URI to a remote image
     * @return {@link ImageRequest}
     * @see #execute(ImageRequest, ImageView)
     */
    public ImageRequest execute(String uri, ImageView view) {
        return execute(new UriImageRequest(uri), view);
    }

    /**
     * Execute a {@link ImageRequest}
     *
     * @param image {@link ImageRequest}
     * @return {@link ImageRequest} or null
     */
    public ImageRequest execute(ImageRequest image) {
        // create
        ImageRequest request = (image != null && image.key() != null) ? image : null;

        if (request != null) {
            // Any queued or running task with the same key is cancelled first, so at most one
            // request per key is left in the pool.
            cancel(image.key());
            mTasks.execute(image);
        }
        return request;
    }

    /**
     * Execute a {@link ImageRequest}
     *
     * @param image {@link ImageRequest}
     * @param view {@link ImageView}
     * @return {@link ImageViewRequest}
     * @see ImageView
     */
    public ImageRequest execute(ImageRequest image, ImageView view) {
        ImageViewRequest request;

        // The view becomes the request key (see ImageViewRequest), so cancel(view) drops an
        // earlier request for the same view. A request with a null id is not queued and null is
        // returned.
        if (image != null && view != null && image.id() != null) {
            // cancel existing requests for this view
            cancel(view);
            request = new ImageViewRequest(image, view);
            mTasks.execute(request);
        } else {
            request = null;
        }
        return request;
    }

    /**
     * Builds {@link ImageClient} instance.
     *
     */
    public static final class Builder {

        /**
         * build(int) uses this value. The field is never changed here, so it stays at the default.
         */
        private int mMaxConcurrentRequests = MAX_CONCURRENT_REQUESTS;

        public Builder() {
        }

        public ImageClient build(int cacheSize, int maxConcurrentRequests) {
            // The existing singleton is deleted first, because instance() would otherwise return
            // it and ignore the new sizes.
            if (sInstance != null) {
                ImageClient.deleteInstance();
            }

            return ImageClient.instance(cacheSize, maxConcurrentRequests);
        }

        public ImageClient build(int cacheSize) {
            if (sInstance != null) {
                ImageClient.deleteInstance();
            }

            return ImageClient.instance(cacheSize, mMaxConcurrentRequests);
        }
    }
}

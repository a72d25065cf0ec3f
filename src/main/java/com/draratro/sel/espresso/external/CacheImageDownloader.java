package com.draratro.sel.espresso.external;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.ImageView;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.util.BitmapDecoder;
import com.draratro.sel.espresso.util.BitmapPool;
import com.draratro.sel.espresso.util.ByteArrayDecoder;
import com.draratro.sel.espresso.util.FileDecoder;
import com.draratro.sel.espresso.util.ResourceDecoder;
import com.draratro.util.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Call the download() methods to download an image over the network and set
 * them to an ImageView without blocking the UI thread.
 *
 */

public class CacheImageDownloader {
    // Image download strategy
    static enum DownloadStrategy {HTTP_CLIENT, HTTP_URL_CONNECTION}

    /**
     * Picks the class built by newImageDownloadStrategy. Both values of the switch are handled.
     */
    private static final DownloadStrategy DOWNLOAD_STRATEGY = DownloadStrategy.HTTP_CLIENT;

    // Mode alternatives for controlling Thread and Bitmap behavior
    // Currently, AsyncTask is preferred
    public enum Mode {
        NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE, CORRECT
    }

    ;
    Mode mode = Mode.CORRECT;

    // Thread management - listeners intercept Bitmap life cycle
    OnImageDeleteListener mDeleteListener;
    OnImageLoadListener mLoadListener;

    // A Bitmap Object Pool for ImageView drawing optimization
    private BitmapPool mBitmapPool;

    private static final String LOGTAG = "ImageCacheManager";
    /**
     * Limit on view downloads running at once. Extra requests wait in mPendingTasks, one per view.
     */
    private static final int MAX_CONCURRENT_DOWNLOADS = 10;    // Max ImageView download Threads
    /**
     * Limit on pre-cache downloads running at once. Extra requests wait in mPendingCacheTasks, one
     * per URL.
     */
    private static final int MAX_CONCURRENT_CACHE_DOWNLOADS = 2;    // Max Pre-Cache Threads

    // HashMaps allow for HW and UI updates while a Thread completes
    HashMap<ImageView, BitmapDownloaderTask> mTasks =
            new HashMap<ImageView, BitmapDownloaderTask>();
    HashMap<ImageView, BitmapDownloaderTask> mPendingTasks =
            new HashMap<ImageView, BitmapDownloaderTask>();

    // Pre-Caching tasks are accessed concurrently
    ConcurrentHashMap<String, BitmapCacheDownloaderTask> mCacheTasks =
            new ConcurrentHashMap<String, BitmapCacheDownloaderTask>();
    ConcurrentHashMap<String, BitmapCacheDownloaderTask> mPendingCacheTasks =
            new ConcurrentHashMap<String, BitmapCacheDownloaderTask>();

    /**
     * Held weakly so this downloader does not keep a view's Resources alive. It is replaced on
     * each download() call with a non-null view.
     */
    private WeakReference<Resources> mResources =
            new WeakReference<Resources>(null);

    // Client-controlled default (if one is needed)
    Bitmap mDefaultBitmap;

    /**
     * Constructor
     */
    public CacheImageDownloader() {
    }

    public CacheImageDownloader(BitmapPool pool) {
        mBitmapPool = pool;
    }

    /**
     * Start an asynchronous image download
     *
     * @param imageUrl  The image URL (or a hash)
     * @param imageView An ImageView object to display the image
     * @return always false
     */
    public boolean download(String imageUrl, ImageView imageView) {
        if (imageView != null) {
            mResources = new WeakReference<Resources>(imageView.getResources());
        }
        forceDownload(imageUrl, imageView, 0);
        return false;
    }

    /**
     * Start an asynchronous image download
     *
     * @param imageUrl        The image URL (or a hash)
     * @param imageView       An ImageView object to display the image
     * @param defaultDrawable The default drawable to use when image download fails
     * @return always false
     */
    public boolean download(String imageUrl, ImageView imageView, int defaultDrawable) {
        if (imageView != null) {
            mResources = new WeakReference<Resources>(imageView.getResources());
        }
        forceDownload(imageUrl, imageView, defaultDrawable);
        return false;
    }

    /**
     * Cancels the download of a particular ImageView
     *
     * @param imageView the ImageView object
     * @return true if a download was cancelled
     */
    public boolean cancel(ImageView imageView) {
        boolean result = true;
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
        // Cancelling also unregisters the view, so a later result from that task fails the
        // identity check in onPostExecute.
        if (bitmapDownloaderTask != null) {
            bitmapDownloaderTask.cancel(true);
            mTasks.remove(imageView);
        } else {
            result = mPendingTasks.remove(imageView) != null;
        }
        return result;
    }

    public void cancelAllCacheDownloads() {
        // Kill all pending cache tasks
        mPendingCacheTasks.clear();

        // Loop through the concurrent array of enqueued tasks
        for (String s : mCacheTasks.keySet()) {
            // mCacheTasks is a ConcurrentHashMap, so iterating while finishing tasks remove
            // themselves does not throw.
            BitmapCacheDownloaderTask bitmapDownloaderTask = getCacheBitmapDownloaderTask(s);
            if (bitmapDownloaderTask != null) {
                bitmapDownloaderTask.cancel(true);
            }
        }

        // Clear the remaining cancelled (dequeued) tasks
        mCacheTasks.clear();
    }

    /**
     * Cancels all queued and executing download requests.  It's important you call this
     * method when you're exiting an activity.
     *
     * @param cancelCacheAsWell cancels the all pending downloads for caching
     * @return true if the last examined download was cancelled
     */
    public boolean cancelAll(boolean cancelCacheAsWell) {
        // Kill all pending tasks
        mPendingTasks.clear();

        // Loop through HashMap of enqueued tasks
        boolean result = false;
        // result only reflects the last view examined, not whether any download was cancelled.
        for (ImageView imageView : mTasks.keySet()) {
            BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
            if (bitmapDownloaderTask != null) {
                bitmapDownloaderTask.cancel(true);
                result = true;
            } else {
                result = false;
            }
        }

        // Clear cancelled tasks
        mTasks.clear();

        // Clean up the cache downloads, if applicable
        if (cancelCacheAsWell) {
            cancelAllCacheDownloads();
        }

        return result;
    }

    /**
     * BitmapDownloaderTask, a subclass of AsyncTask.  Used to thread the download off
     * of the UI thread.  Started from forceDownload().
     */
    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        String url;
        private final WeakReference<ImageView> imageViewReference;
        private boolean mUsingDefault;
        private int mDefaultId = 0;
        final CacheImageDownloader downloader;

        public BitmapDownloaderTask(ImageView imageView, String anUrl, int defaultId) {
            downloader = CacheImageDownloader.this;
            url = anUrl;
            imageViewReference = new WeakReference<ImageView>(imageView);
            mDefaultId = defaultId;
        }

        /**
         * Returns the ImageView for the BitmapDownloaderTask
         *
         * @return ImageView object
         */
        public ImageView view() {
            return imageViewReference.get();
        }

        /**
         * Background URL for the BitmapDownloaderTask, used for caching.
         *
         * @return String URL
         */
        public String url() {
            return url;
        }

        /**
         * Tries the disk cache first, then downloads the image; falls back to the
         * default drawable or the default Bitmap.  Executed inside the background thread.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            // The task's url is replaced by the executed parameter, which is what
            // cancelPotentialDownload later compares.
            url = params[0];
            Bitmap image = downloader.getBitmapFromCache(url, true);

            if (image == null) {
                image = downloader.downloadBitmap(url, true);
                // The default drawable is tried only for a positive resource id and while the view
                // is still alive. mDefaultBitmap is the last fallback and may itself be null.
                if (image == null && mDefaultId > 0 && imageViewReference.get() != null) {
                    image = downloader.decodeBitmap(new ResourceDecoder(
                            imageViewReference.get().getResources(), mDefaultId), true);
                    mUsingDefault = true;
                }
                if (image == null) {
                    image = downloader.mDefaultBitmap;
                }
            }

            return image;
        }

        /**
         * Once the image is processed, associates it to the imageView
         * This method is always called from the UI thread.
         */
        @Override
        protected void onPostExecute(Bitmap image) {
            // A cancelled task reports null, so a listener sees onFailure rather than the
            // downloaded image.
            if (isCancelled()) {
                image = null;
            }

            // Get an ImageView from the Object reference
            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();

                // Look up the task currently registered for this ImageView
                BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

                // Only proceed if this task is still the one registered for the ImageView,
                // or the mode is not CORRECT.
                if (imageView != null
                        && ((this == bitmapDownloaderTask) || downloader.mode != Mode.CORRECT)) {
                    if (downloader.mLoadListener != null) {
                        if (image == null) {
                            downloader.mLoadListener.onFailure(imageView);
                        } else {
                            image = downloader.mLoadListener.onSuccess(imageView, image);
                        }
                    }
                    imageView.setImageBitmap(image);
                }

                // Remove completed/cancelled task
                if (this == bitmapDownloaderTask) {
                    mTasks.remove(imageView);
                }
            }

            // Process next pending task if one is available
            Iterator<ImageView> i = mPendingTasks.keySet().iterator();
            // Moves waiting requests into mTasks until MAX_CONCURRENT_DOWNLOADS are running.
            // HashMap key order decides which pending view starts next, not request order.
            // Removing through the iterator keeps the loop valid while the map shrinks.
            while (mTasks.size() < MAX_CONCURRENT_DOWNLOADS && i.hasNext()) {
                BitmapDownloaderTask task = mPendingTasks.get(i.next());
                i.remove();
                mPendingTasks.remove(task.view());
                mTasks.put(task.view(), task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task.url);

            }
        }
    }

    /**
     * BitmapCacheDownloaderTask, a subclass of AsyncTask.  Used to thread off the
     * download of images that are being precached.  Started from forceDownload()
     * when no ImageView is given.
     */
    class BitmapCacheDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private String url;
        private final WeakReference<String> imageUrlReference;
        final CacheImageDownloader downloader;

        @SuppressWarnings("unused")
        public BitmapCacheDownloaderTask(ImageView imageView, String anUrl) {
            downloader = CacheImageDownloader.this;
            url = anUrl;
            imageUrlReference = new WeakReference<String>(anUrl);
        }

        /**
         * Cache tasks have no ImageView.
         *
         * @return null object
         */
        @SuppressWarnings("ConstantConditions")
        public ImageView view() {
            return null;
        }

        /**
         * Background URL for the BitmapCacheDownloaderTask, used for caching.
         *
         * @return String URL
         */
        public String url() {
            return imageUrlReference.get();
        }

        /**
         * Downloads the requested image into the disk cache unless it is already cached.
         * This method is executed inside the background thread.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            url = params[0];
            // Pre-caching only fills the disk cache. Nothing is decoded into a pool and the task
            // always returns null.
            if (!downloader.isBitmapCached(url)) {
                downloader.downloadBitmap(url, false);
            }
            return null;
        }

        /**
         * Queues up the next image to be downloaded in the ConcurrentHashMap
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            // Remove the finished task
            if (imageUrlReference != null) {
                String url = imageUrlReference.get();
                getCacheBitmapDownloaderTask(url);
                mCacheTasks.remove(url);
            }

            // Process next task if possible
            Iterator<String> i = mPendingCacheTasks.keySet().iterator();
            // Same promotion as for view downloads, capped at MAX_CONCURRENT_CACHE_DOWNLOADS and
            // keyed by URL.
            while (mCacheTasks.size() < MAX_CONCURRENT_CACHE_DOWNLOADS && i.hasNext()) {
                BitmapCacheDownloaderTask task = mPendingCacheTasks.get(i.next());
                i.remove();
                mPendingCacheTasks.remove(task.url);
                mCacheTasks.put(task.url, task);
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, task.url);
            }
        }
    }

    /**
     * The delete Task method, executed in the background thread.
     */
    public class DeleteCacheFilesTask extends AsyncTask<Void, Void, Void> {
        private List<String> filesToBeDeleted;
        private String dirToDelete;
        final CacheImageDownloader downloader;

        public DeleteCacheFilesTask(List filesToBeDeleted, String dirToDelete) {
            this.filesToBeDeleted = null;
            this.dirToDelete = null;
            downloader = CacheImageDownloader.this;
            // The constructor accommodates the execution of the task at different points
            if (filesToBeDeleted != null) {
                // The list is copied, so later changes by the caller do not affect the deletion.
                this.filesToBeDeleted = new ArrayList<String>(filesToBeDeleted);
            }
            if (dirToDelete != null) {
                this.dirToDelete = dirToDelete;
            }
        }

        /**
         * The Task method that actually does the deletion.
         * This method is executed inside the background thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Context determines whether to delete certain files or all files of a certain type
            // This is the part that actually deletes the files from disk
            if (filesToBeDeleted == null && dirToDelete == null) {
                deleteAllFiles();
            } else if (filesToBeDeleted != null) {
                deleteSelectedFiles(filesToBeDeleted);
            } else if (dirToDelete != null) {
                deleteFilesInDir(dirToDelete);
            }
            return null;
        }

        /**
         * Executed on the UI thread.  Calls the onSuccess listener, if set.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Call the listener, if set.
            if (downloader.mDeleteListener != null) {
                // The listener always gets true, whatever the individual deletes returned.
                downloader.mDeleteListener.onSuccess(true);
            }
        }

        /**
         * Deletes only certain files
         *
         * @param filesToBeDeleted A List object that contains the files to be deleted
         */
        private void deleteSelectedFiles(List<String> filesToBeDeleted) {
            for (String aFilesToBeDeleted : filesToBeDeleted) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-1");
                    String key = aFilesToBeDeleted;
                    // Keys starting with "drawable" never have disk files and are skipped. Every
                    // other key is hashed the same way as in addBitmapToCache.
                    if (key != null && !key.startsWith("drawable")) {
                        digest.update(key.getBytes());
                        key = CacheImageDownloader.bytesToHexString(digest.digest());
                        String diskCachedName = "";
                        boolean mSdCardStatus =
                                "mounted".equals(Environment.getExternalStorageState());
                        if (mSdCardStatus) {
                            diskCachedName =
                                    AppConfig.CACHE_DIR_PATH + File.separator + "bitmap_" + key + ".tmp";
                        }
                        File f = new File(diskCachedName);

                        if (f.exists()) {
                            f.delete();
                        }
                    }
                } catch (NoSuchAlgorithmException ignored) {
                }
            }
        }

        /**
         * Deletes all files from TVS_CACHE_DIR_PATH
         */
        private void deleteAllFiles() {
            deleteFilesInDir(AppConfig.TVS_CACHE_DIR_PATH);
        }

        /**
         * Recursively deletes the given file or directory.
         *
         * @param pathToDelete String object to the location of directory to be deleted
         */
        private void deleteFilesInDir(String pathToDelete) {
            File file = new File(pathToDelete);
            if (file.isDirectory()) {
                // listFiles returns null for an unreadable directory, so the directory must be
                // listable.
                File[] files = file.listFiles();
                for (File file1 : files) {
                    String element = file1.getAbsolutePath();
                    deleteFilesInDir(element.toString());
                }
            }
            // Children are deleted first, since File.delete only removes empty directories.
            file.delete();
        }
    }

    /**
     * FlushedInputStream
     * FilterInputStream whose skip() reads a single byte whenever the underlying
     * stream skips nothing, so skipping only stops at the end of the stream.
     *
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        @SuppressWarnings("StatementWithEmptyBody")
        public long skip(long n) throws IOException {
            // Keeps skipping until n bytes are passed. When the wrapped stream skips 0, one byte
            // is read and counted, so only end of stream stops early. Example: n=100 with the
            // stream returning 0 each time reads 100 single bytes.
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    // read() here goes through FilterInputStream to the wrapped stream, so the
                    // byte is consumed from the same source.
                    if (read() < 0) {
                        break;
                    } else {
                        bytesSkipped = 1; // one byte was read instead of skipped
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * DownloadedDrawable, just a very simple black color filled drawable that
     * holds a weak reference to a BitmapDownloaderTask.
     */
    static class DownloadedDrawable extends ColorDrawable {
        /**
         * Held weakly so the drawable does not keep a finished task alive.
         */
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            super(Color.BLACK);
            bitmapDownloaderTaskReference =
                    new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }


    // Interface for listening to select Bitmap object-related contexts
    public interface OnImageLoadListener {
        Bitmap onSuccess(ImageView imageView, Bitmap bitmap);

        void onFailure(ImageView imageView);
    }

    // Interface for listening to select file object-related contexts
    public interface OnImageDeleteListener {
        void onSuccess(boolean result);
    }

    /**************************************************************
     * Listeners and default Bitmap setting
     **************************************************************/

    /**
     * ImageLoadListener setting method
     *
     * @param loadListener The class implementing the OnImageLoadListener interface object
     *                     to be set globally
     * @return boolean possibly to confirm success.  Currently always true.
     */
    public boolean setOnImageLoadListener(OnImageLoadListener loadListener) {
        boolean result = true;
        mLoadListener = loadListener;
        return result;
    }

    /**
     * ImageDeleteListener setting method
     *
     * @param deleteListener The class implementing the OnImageDeleteListener interface object
     *                       to be set globally
     * @return boolean possibly to confirm success.  Currently always true.
     */
    public boolean setOnImageDeleteListener(OnImageDeleteListener deleteListener) {
        boolean result = true;
        mDeleteListener = deleteListener;
        return result;
    }

    /**
     * Sets a custom Bitmap to use for whenever the Bitmap to be retrieved
     * cannot be found.
     *
     * @param bitmap A user-set Bitmap to use in-place of default for Bitmap not found conditions.
     */
    public void setDefaultBitmap(Bitmap bitmap) {
        mDefaultBitmap = bitmap;
    }

    /**************************************************************
     * End of Listeners and default Bitmap setting
     **************************************************************/


    /**
     * The main download method, which kicks off the chain of Tasks.
     *
     * @param url       The URI of the image
     * @param imageView The imageView object to put the Bitmap object into
     * @param defaultId The default drawable resource id
     */
    private void forceDownload(String url, ImageView imageView, int defaultId) {
        // A null URL clears the view instead of downloading, so imageView must be non-null on this
        // path.
        if (url == null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            return;
        }

        // Take the URL and provide a concurrency strategy
        if (cancelPotentialDownload(url, imageView)) {
            switch (mode) {
                // NO_ASYNC_TASK downloads on the calling thread. The Bitmap overload of
                // addBitmapToCache stores nothing.
                case NO_ASYNC_TASK: {
                    Bitmap bitmap = downloadBitmap(url, false);
                    addBitmapToCache(url, bitmap);
                    if (mLoadListener != null) {
                        bitmap = mLoadListener.onSuccess(imageView, bitmap);
                    }
                    imageView.setImageBitmap(bitmap);
                    break;
                }
                case NO_DOWNLOADED_DRAWABLE: {
                    BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, url, defaultId);
                    task.execute(url);
                    break;
                }
                case CORRECT: {
                    // A null view means pre-caching: the image is only stored on disk, under the
                    // cache limit and queue.
                    if (imageView == null) {
                        BitmapCacheDownloaderTask task = new BitmapCacheDownloaderTask(imageView, url);
                        if (mCacheTasks.size() < MAX_CONCURRENT_CACHE_DOWNLOADS) {
                            mCacheTasks.put(url, task);
                            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, url);
                        } else {
                            mPendingCacheTasks.put(url, task);
                        }
                    } else {
                        BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, url, defaultId);
                        if (mTasks.size() < MAX_CONCURRENT_DOWNLOADS) {
                            mTasks.put(imageView, task);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                        } else {
                            mPendingTasks.put(imageView, task);
                        }
                    }
                }
                // CORRECT falls through to here, which only breaks.
                default:
                    break;
            }
        }
    }

    /**
     * Drops any queued request for this view first, so only the newest request for a view can be
     * pending. A running task for a different or null URL is cancelled and unregistered.
     */
    private boolean cancelPotentialDownload(String url, ImageView imageView) {
        boolean result = true;

        mPendingTasks.remove(imageView);

        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.url;
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
                mTasks.remove(imageView);
            } else {
                // The same URL is already being downloaded.
                result = false;
            }
        }
        return result;
    }


    /**
     * Returns the matching BitmapDownloaderTask for the ImageView
     */
    final BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            return mTasks.get(imageView);
        }
        return null;
    }

    /**
     * Returns the matching BitmapCacheDownloaderTask for the URL
     */
    final BitmapCacheDownloaderTask getCacheBitmapDownloaderTask(String url) {
        if (url != null) {
            return mCacheTasks.get(url);
        }
        return null;
    }


    /**
     * Downloads the image over the network, storing the downloaded bytes in the disk cache
     *
     * @param url     URL of the image
     * @param usePool to use the Bitmap decoder or not
     * @return the downloaded Bitmap
     */
    Bitmap downloadNetworkBitmap(String url, boolean usePool) {
        return newImageDownloadStrategy(usePool).onDownload(
                new ImageDownloadStrategy$OnDownloadListener() {
                    @Override
                    public void onDownload(String url, byte[] bytes) {
                        addBitmapToCache(url, bytes);
                    }
                }

        ).download(url);
    }

    ImageDownloadStrategy newImageDownloadStrategy(boolean usePool) {
        ImageDownloadStrategy downloadStrategy;
        switch (DOWNLOAD_STRATEGY) {
            case HTTP_URL_CONNECTION:
                downloadStrategy = new HttpUrlConnectionImageDownloader(usePool);
                break;
            case HTTP_CLIENT:
            default:
                downloadStrategy = new HttpClientImageDownloader(usePool);
                break;
        }

        // Only pooled downloads get a decode delegate, which routes bytes through decodeBitmap so
        // they can reuse a pooled Bitmap.
        if (downloadStrategy != null && usePool) {
            downloadStrategy.decodeDelegate(new ImageDownloadStrategy$DecodeDelegate() {
                @Override
                public Bitmap doDecode(byte[] bytes) {
                    // poolBitmapDecode
                    return decodeBitmap(new ByteArrayDecoder(bytes), true);
                }
            });
        }

        return downloadStrategy;
    }

    /**
     * Uses the shorter side's ratio. Example: 2000x1000 with a 500x500 request gives
     * round(1000/500) = 2. An image within both limits keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }


    /**
     * Disk cache file names are CACHE_DIR_PATH/bitmap_<40 hex chars of SHA-1(url)>.tmp.
     * isBitmapCached, getBitmapFromCache and deleteSelectedFiles build the same name, so all four
     * must change together.
     */
    private void addBitmapToCache(String url, byte[] bytes) {

        // Try to connect to the disk cache
        String filePath = null;
        boolean mSdCardStatus;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(url.getBytes());
            String diskCacheKey = bytesToHexString(digest.digest());
            String diskCachedName = null;

            mSdCardStatus = "mounted".equals(Environment.getExternalStorageState());
            // The path is set only while external storage reports "mounted". Otherwise filePath
            // stays null and nothing is written.
            if (mSdCardStatus) {
                diskCachedName =
                        AppConfig.CACHE_DIR_PATH + File.separator + "bitmap_" + diskCacheKey + ".tmp";
            }
            filePath = diskCachedName;
        } catch (NoSuchAlgorithmException ignored) {
        }

        if (filePath != null) {
            File file = new File(filePath);
            // An existing cache file is never overwritten, so the first download of a URL stays on
            // disk.
            if (file.exists()) return;
        }

        // If the image file hasn't been downloaded, download it to disk.
        if (filePath != null) {
            File f = new File(filePath);
            if (!f.exists()) {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                    // The raw downloaded bytes are stored, not a re-encoded Bitmap.
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        fos.write(bytes);
                    } finally {
                        fos.close();
                    }
                } catch (FileNotFoundException ignored) {
                    f.delete();
                } catch (IOException ignored) {
                    f.delete();
                }
            }
        }

    }

    private void addBitmapToCache(String url, Bitmap bitmap) {
    }

    // Compute size of a directory
    private static long dirSize(File dir) {
        long size = 0;
        // dir must be an existing, listable directory. listFiles returns null otherwise.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                size += dirSize(files[i]);
            } else {
                size += files[i].length();
            }
        }
        return size;
    }

    /**
     * Local files are not loaded.
     *
     * @param filePath filePath for the local filesystem
     * @return null object
     */
    Bitmap downloadLocalBitmap(String filePath) {
        return null;
    }

    /**
     * Method that decides what strategy to use for downloading the image
     *
     * @param url     Image URL
     * @param usePool To use the Bitmap decoder or not
     * @return An updated Bitmap from network or local file system
     */
    Bitmap downloadBitmap(String url, boolean usePool) {
        return url.startsWith("http") ? downloadNetworkBitmap(url, usePool) : downloadLocalBitmap(url);
    }

    /**
     * Sets the download mode and clears the cache
     */
    public void setMode(Mode mode) {
        // Switching mode always clears the cache too.
        this.mode = mode;
        clearCache();
    }

    /**
     * Call this method to create the BitmapPool
     */
    public void create() {
        if (mBitmapPool != null) {
            mBitmapPool.create();
        }
    }

    /**
     * Call this method to release the BitmapPool instance
     */
    public void destroy() {
        // Releases the static pool instance even when this downloader was built without a pool.
        BitmapPool.deleteInstance();
    }

    /**
     * Call this method to empty the Bitmap Pool
     */
    public void emptyThePool() {
        if (mBitmapPool != null) {
            mBitmapPool.empty();
        }
    }

    /**
     * Call this method to fill the Bitmap Pool
     */
    public void fillThePool() {
        if (mBitmapPool != null) {
            mBitmapPool.fill();
        }
    }

    /**
     * Call this method to add an unused but compatible Bitmap to the Bitmap Pool
     */
    public void addBitmapToPool(Bitmap bitmap) {
        // The default Bitmap is shared by every view that falls back to it, so it never goes into
        // the pool for reuse.
        if (mBitmapPool != null && bitmap != null && bitmap != mDefaultBitmap) {
            mBitmapPool.put(bitmap);
        }
    }

    final boolean isBitmapCached(String url) {
        String filePath = new String();
        if (url.startsWith("http")) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                digest.update(url.getBytes());
                String diskCacheKey = bytesToHexString(digest.digest());
                String diskCachedName = "";

                boolean mSdCardStatus = "mounted".equals(Environment.getExternalStorageState());
                if (mSdCardStatus) {
                    diskCachedName =
                            AppConfig.CACHE_DIR_PATH + File.separator + "bitmap_" + diskCacheKey + ".tmp";
                }
                filePath = diskCachedName;
            } catch (NoSuchAlgorithmException ignored) {
            }
        }
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Given a URI, tries to serve the Bitmap from the disk cache, a drawable
     * resource or a local file.
     *
     * @param url     URI of the image
     * @param usePool to use the Bitmap decoder or not
     * @return a Bitmap, if found
     */
    final Bitmap getBitmapFromCache(String url, boolean usePool) {
        Bitmap bitmap = null;
        int resId = 0;

        if (url.startsWith("http")) {
            try {

                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                digest.update(url.getBytes());
                String diskCacheKey = bytesToHexString(digest.digest());
                String diskCachedName = "";

                boolean mSdCardStatus = "mounted".equals(Environment.getExternalStorageState());
                if (mSdCardStatus) {
                    diskCachedName =
                            AppConfig.CACHE_DIR_PATH + File.separator + "bitmap_" + diskCacheKey + ".tmp";
                }
                url = diskCachedName;
            } catch (NoSuchAlgorithmException ignored) {
                url = null;
            }
        } else if (url.startsWith("drawable")) {
            String drawableId = "drawable://";
            resId = Integer.parseInt(url.substring(drawableId.length()));
        }

        if (url != null && url.length() > 0) {
            // The resource is used only while the Resources from the last download() call with a
            // view are still reachable. Otherwise the string is handed to FileDecoder as a path.
            BitmapDecoder fileDecoder = (resId > 0 && mResources.get() != null) ? new ResourceDecoder(mResources.get(), resId) : new FileDecoder(url);
            bitmap = decodeBitmap(fileDecoder, usePool);
        }

        // Return a Bitmap, if found or null
        return bitmap;
    }

    /**
     * Decodes a Bitmap with the given decoder, reusing a pooled Bitmap when
     * usePool is set and a pool exists.
     *
     * @return the decoded Bitmap, or null on failure
     */
    final Bitmap decodeBitmap(BitmapDecoder decoder, boolean usePool) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            // Equal target and source density means no density scaling, so decoded sizes match the
            // stored pixels.
            options.inTargetDensity = 160;
            options.inDensity = 160;

            if (mBitmapPool != null && usePool) {
                // Decode bitmap with inJustDecodeBounds=true to check dimensions
                options.inJustDecodeBounds = true;
                decoder.options(options);
                decoder.decode();

                // Only decode when the bounds are valid
                if (options.outHeight > 0 && options.outWidth > 0) {
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 1;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // inBitmap is only set on API 11 and up. Below that the second pass allocates
                    // a new Bitmap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        options.inBitmap = mBitmapPool.get(options.outWidth, options.outHeight);
                        if (options.inBitmap != null) {
                            options.inBitmap.setDensity(160);
                        }
                    }
                    decoder.options(options);
                    bitmap = decoder.decode();
                }
            } else {
                decoder.options(options);
                bitmap = decoder.decode();
            }
        } catch (OutOfMemoryError ignored) {
        } catch (IllegalArgumentException ignored) {
        } catch (Exception ignored) {
        }
        return bitmap;
    }

    /**
     * Pads each byte to two hex digits, so 0x0A becomes "0a" and a 20-byte SHA-1 always gives 40
     * chars.
     */
    static String bytesToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public void clearCache() {
    }

    public void deleteCacheFile(List<String> filesToBeDeleted, String dirToDelete) {
        DeleteCacheFilesTask filedeletionTask =
                new DeleteCacheFilesTask(filesToBeDeleted, dirToDelete);
        filedeletionTask.execute();
    }

    private static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                size += getDirSize(files[i]);
            } else {
                size += files[i].length();
            }
        }
        return size;
    }

    @SuppressWarnings("deprecation")
    private static long getSdCardSize() {
        final File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getFreeBlocks();
        // Free bytes = free blocks × block size. For example 1000 × 4096 = 4,096,000.
        return availableBlocks * blockSize;
    }

    @SuppressWarnings("EmptyMethod")
    private void resetPurgeTimer() {
    }

}

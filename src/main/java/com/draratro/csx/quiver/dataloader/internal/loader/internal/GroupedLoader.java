package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.core.common.util.FileUtil;
import com.draratro.csx.quiver.core.executorservice.ExecutorServiceUtil;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResourceUrl;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskFactory;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.DatabaseCertificateStore;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.util.LoaderFilepathUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Cache;
import okhttp3.ConnectionPool;

/**
 * A Loader that manages the HTTP cache, configuration, connection pool, certificate store,
 * task pool and threads for a specific "group".
 */
public class GroupedLoader {

    private static final String TAG = "GroupedLoader";

    private final Context mApplicationContext; // mandatory
    private final HashMap<String, LoaderTaskFactory> mLoaderTaskFactoryCacheMap = new HashMap<>();
    private final GroupedLoaderContext mLoaderContext;


    /**
     * Fills every part of the context except the HTTP cache, which is created on the first
     * taskFactory() call. The task pool is given the context's shared lock.
     */
    public GroupedLoader(@NonNull GroupedLoaderContext loaderContext, @NonNull Context applicationContext) {
        mLoaderContext = loaderContext;
        mApplicationContext = applicationContext;

        final String group = loaderContext.getGroup();
        final Object sharedLock = loaderContext.getSharedLock();

        loaderContext
                .setHttpConnectionPool(new ConnectionPool())
                .setConfigKeeper(new GroupedLoaderConfigKeeper(applicationContext, group))
                .setTaskPool(new LoaderTaskPool(sharedLock))
                .setCertificateStore(new DatabaseCertificateStore(applicationContext, group))
                .setThreadPool(createDefaultThreadPool());
    }



    /**
     * Queued tasks wait in an unbounded LinkedBlockingQueue, so submitting work here never blocks
     * because the queue is full.
     */
    private ExecutorService createDefaultThreadPool() {
        return ExecutorServiceUtil.getDefaultThreadPool(new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Each call builds a new Cache object over the same per-group directory. Only one of them is
     * kept in the context, by initializeHttpCache().
     */
    private Cache createHttpCache() {
        final File cacheDirectory = LoaderFilepathUtil.Cache.getGroupedDir(mApplicationContext, mLoaderContext.getGroup());
        // 100 * 1024 = 102400 bytes, a 100 KiB cache limit for this group.
        final long cacheSize = 100 * 1024L;

        return new Cache(cacheDirectory, cacheSize);
    }

    /**
     * The same metadata list URL with a different certificate URL gives a different key. For
     * example, "m" and "c" give "m_c".
     */
    private String getTaskFactoryMapKey(@NonNull LoaderResourceUrl resourceUrl, @NonNull URL certificateUrl) {
        return resourceUrl.getMetadataListUrl() + "_" + certificateUrl.toString();
    }

    /**
     * Only the first call creates the cache. Later calls return early, so cache directory and size
     * stay fixed for the life of the context.
     */
    private void initializeHttpCache() {
        if (mLoaderContext.getHttpCache() != null) {
            return;
        }

        final Cache cache = createHttpCache();

        DataLoaderLogger.getInstance().i(TAG, "Http cache initialized in directory[%s] with size[%d] " +
                        "for loader group[%s]." +
                        " Http cache location or size will remain unaffected from now on.",
                cache.directory().getAbsoluteFile(), cache.maxSize(), mLoaderContext.getGroup());

        mLoaderContext.setHttpCache(cache);
    }

    /**
     * Running tasks only trigger a warning and do not stop the purge. All three steps run even if
     * an earlier one fails, and the result is true only if all succeed.
     */
    private boolean purgeCachesWithoutLock() {
        if (mLoaderContext.getTaskPool().noOfRunningTasks() > 0) {
            DataLoaderLogger.getInstance().w(TAG, "Purging data when tasks are running. Running tasks count: %d.", mLoaderContext.getTaskPool().noOfRunningTasks());
        }

        final boolean httpCachePurgeOK = purgeHttpCache();
        DataLoaderLogger.getInstance().i(TAG, "Purged cached data for the group[%s] ? %b", mLoaderContext.getGroup(), httpCachePurgeOK);

        // The temporary root is located under the download directory of the current config, so a
        // later change to that path leaves older temporary data in place.
        final LoaderConfig config = mLoaderContext.getConfigKeeper().currentConfig();
        final String configDownloadDirectoryPath = config.getDownloadDirPath();
        final File configDownloadDirectory = new File(configDownloadDirectoryPath);
        final boolean temporaryDirectoryPurgeOK = FileUtil.removeDirsIfPresent(
                LoaderFilepathUtil.Temporary.getGroupedRootDir(configDownloadDirectory, mLoaderContext.getGroup())
        );
        DataLoaderLogger.getInstance().i(TAG, "Purged temporary data for the group[%s] ? %b.", mLoaderContext.getGroup(), temporaryDirectoryPurgeOK);

        final boolean certificateStorePurgeOK = mLoaderContext.getCertificateStore().clear();
        DataLoaderLogger.getInstance().i(TAG, "Purged cached certificates for the group[%s] ? %b.", mLoaderContext.getGroup(), certificateStorePurgeOK);

        return httpCachePurgeOK && temporaryDirectoryPurgeOK && certificateStorePurgeOK;
    }

    /**
     * Returns false only when evictAll() fails. A failure while closing is logged and does not
     * change the result.
     */
    private boolean purgeHttpCache() {
        Cache cache = mLoaderContext.getHttpCache();
        boolean closeCacheAfterOperation = false;

        // A cache created only for this purge is closed afterwards
        if (cache == null) {
            closeCacheAfterOperation = true;
            cache = createHttpCache();
        }

        try {
            cache.evictAll();
        } catch (IOException e) {
            DataLoaderLogger.getInstance().w(TAG, "Failed to delete all cache data.");
            DataLoaderLogger.getInstance().d(TAG, "Failed to delete all cache data. Error: %s", e.toString());
            return false;
        } finally {
            if (closeCacheAfterOperation) {
                try {
                    cache.close();
                } catch (IOException e) {
                    DataLoaderLogger.getInstance().d(TAG, "Cache error while closing: %s", e.toString());
                }
            }
        }

        return true;
    }

    /**
     * Cancels all tasks of the task pool of this loader group.
     * @param mayInterruptIfRunning whether running tasks may be interrupted.
     * @return {@code true} if all tasks were cancelled, {@code false} otherwise.
     */
    public boolean cancelAllTasks(final boolean mayInterruptIfRunning) {
        boolean cancelledAll = mLoaderContext.getTaskPool().cancelAll(mayInterruptIfRunning);
        DataLoaderLogger.getInstance().i(TAG, "Cancelled all background running tasks for loader group[%s] ? %b.", mLoaderContext.getGroup(), cancelledAll);
        return cancelledAll;
    }

    /**
     * Get the current configuration of the object.
     * After obtaining the config, update loader settings, and call {@link #setConfig(LoaderConfig)} later.
     * @return a copy of the current loader configuration.
     */
    @NonNull
    public LoaderConfig currentConfig() {
        return mLoaderContext.getConfigKeeper().currentConfig();
    }

    /**
     * Returns the group for the object.
     * @return group name
     */
    @NonNull
    public String getGroup() {
        return mLoaderContext.getGroup();
    }

    /**
     * Deletes the HTTP cache, temporary data, cached certificates and the download directory of this loader group.
     * @return {@code true} if everything was purged, {@code false} otherwise.
     */
    public boolean purgeAll() {
        // Runs the cache purge first, then removes the group folder under the configured download
        // directory. Both results are combined.
        final boolean purgeOK = purgeCaches();
        final boolean downloadDirectoryPurgeOK = FileUtil.removeDirsIfPresent(
                new File(currentConfig().getDownloadDirPath(), mLoaderContext.getGroup())
        );
        DataLoaderLogger.getInstance().i(TAG, "Purged download directory for the group[%s] ? %b", mLoaderContext.getGroup(), downloadDirectoryPurgeOK);

        return purgeOK && downloadDirectoryPurgeOK;
    }

    /**
     * Deletes the HTTP cache, temporary data and cached certificates of this loader group.
     * The download directory is kept.
     * @return {@code true} if everything was purged, {@code false} otherwise.
     */
    public boolean purgeCaches() {
        synchronized (mLoaderContext.getSharedLock()) {
            return purgeCachesWithoutLock();
        }
    }

    /**
     * Set new configuration settings for this loader group.
     * Obtain the current configuration object from {@link #currentConfig()}, update the settings needed, then call {@code setConfig}.
     * @param config new configuration for this loader object
     * @throws LoaderIllegalArgumentException group name of config does not match the object's group name or is null
     */
    public synchronized void setConfig(@NonNull LoaderConfig config) {
        // The @NonNull annotation is not enforced at runtime, so null is checked explicitly and
        // rejected with a loader exception.
        if (config == null) {
            DataLoaderLogger.getInstance().e(TAG, "setConfig() called with null config.");
            throw new LoaderIllegalArgumentException("Cannot update with null configuration.");
        }

        // Prevents a config obtained from another group's loader from being applied to this group.
        if (!config.getGroup().equals(mLoaderContext.getGroup())) {
            DataLoaderLogger.getInstance().e(TAG, "setConfig() actual group name(%s) != expected group name(%s).", config.getGroup(), mLoaderContext.getGroup());
            throw new LoaderIllegalArgumentException("Config object doesn't belong to this loader group. Call currentConfig() to get the current config object for this loader group.");
        }

        mLoaderContext.getConfigKeeper().setConfig(config);
    }

    /**
     * See {@link LoaderTaskFactory}
     * @param resourceUrl Resource descriptor which indicates the metadata location. Required.
     * @param certificateUrl Location of the public key certificate. Required.
     * @return the task factory cached for these URLs, created if not yet present.
     * @throws com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalArgumentException resourceUrl or certificateUrl is null.
     */
    @NonNull
    public synchronized LoaderTaskFactory taskFactory(@NonNull LoaderResourceUrl resourceUrl, @NonNull URL certificateUrl) {
        // Both URLs are checked explicitly despite @NonNull, because null would otherwise fail
        // later when the map key is built.
        if (resourceUrl == null || certificateUrl == null) {
            DataLoaderLogger.getInstance().e(TAG, "resourceUrl or certificateUrl is null.");
            throw new LoaderIllegalArgumentException("resourceUrl or certificateUrl cannot be null.");
        }

        // The code works on a new LoaderResourceUrl built from the argument, not on the caller's
        // instance.
        resourceUrl = new LoaderResourceUrl(resourceUrl);
        // The HTTP cache must exist in the context before a factory is built from that context.
        initializeHttpCache();

        final String taskFactoryMapKey = getTaskFactoryMapKey(resourceUrl, certificateUrl);
        LoaderTaskFactory foundTaskFactory = mLoaderTaskFactoryCacheMap.get(taskFactoryMapKey);

        // A factory is created once per key and then returned to every later caller with the same
        // URL pair.
        if (foundTaskFactory == null) {
            DataLoaderLogger.getInstance().d(TAG, "Creating a new task factory for loader group[%s] and caching with key[%s].", mLoaderContext.getGroup(), taskFactoryMapKey);
            foundTaskFactory = new DefaultLoaderTaskFactory(mLoaderContext, resourceUrl, certificateUrl);
            mLoaderTaskFactoryCacheMap.put(taskFactoryMapKey, foundTaskFactory);
        }

        return foundTaskFactory;
    }
}

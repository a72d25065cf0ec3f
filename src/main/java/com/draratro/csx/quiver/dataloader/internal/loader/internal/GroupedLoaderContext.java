/*
 * Holds the per-group resources that loader components share: a group name fixed at construction,
 * a lock object, and mutable references to the certificate store, config keeper, HTTP cache,
 * connection pool, task pool and thread pool. Setters return this so they can be chained, as the
 * GroupedLoader constructor does, and every resource reference starts null until set.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.Groupable;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.GroupedLoaderCertificateStore;

import java.util.concurrent.ExecutorService;

import okhttp3.Cache;
import okhttp3.ConnectionPool;

public class GroupedLoaderContext implements Groupable {

    private final String mGroupName;

    /**
     * Created once per context and never replaced, so every holder of getSharedLock synchronizes
     * on the same object; GroupedLoader locks it around cache purging and passes it to the task
     * pool.
     */
    private final Object mLock = new Object();
    private GroupedLoaderCertificateStore mCertificateStore;
    private GroupedLoaderConfigKeeper mConfigKeeper;
    /**
     * Left null by the GroupedLoader constructor and set lazily when the first task factory is
     * requested; while it is null, purging builds a temporary cache and closes it afterwards.
     */
    private Cache mHttpCache;
    private ConnectionPool mHttpConnectionPool;
    private LoaderTaskPool mTaskPool;
    private ExecutorService mThreadPool;

    public GroupedLoaderContext(String groupName) {
        mGroupName = groupName;
    }

    @Nullable
    public GroupedLoaderCertificateStore getCertificateStore() {
        return mCertificateStore;
    }

    @Nullable
    public GroupedLoaderConfigKeeper getConfigKeeper() {
        return mConfigKeeper;
    }

    @NonNull
    @Override
    public String getGroup() {
        return mGroupName;
    }

    @Nullable
    public Cache getHttpCache() {
        return mHttpCache;
    }

    public ConnectionPool getHttpConnectionPool() {
        return mHttpConnectionPool;
    }

    @NonNull
    public Object getSharedLock() {
        return mLock;
    }

    @Nullable
    public LoaderTaskPool getTaskPool() {
        return mTaskPool;
    }

    @Nullable
    public ExecutorService getThreadPool() {
        return mThreadPool;
    }

    @NonNull
    public GroupedLoaderContext setCertificateStore(@Nullable GroupedLoaderCertificateStore certificateStore) {
        mCertificateStore = certificateStore;
        return this;
    }

    @NonNull
    public GroupedLoaderContext setConfigKeeper(@Nullable GroupedLoaderConfigKeeper configKeeper) {
        mConfigKeeper = configKeeper;
        return this;
    }

    @NonNull
    public GroupedLoaderContext setHttpCache(@Nullable Cache httpCache) {
        // Unsynchronized write; within GroupedLoader it is reached only from the synchronized
        // taskFactory method through initializeHttpCache, which sets it once while still null.
        mHttpCache = httpCache;
        return this;
    }

    @NonNull
    public GroupedLoaderContext setHttpConnectionPool(@Nullable ConnectionPool connectionPool) {
        mHttpConnectionPool = connectionPool;
        return this;
    }

    @NonNull
    public GroupedLoaderContext setTaskPool(@Nullable LoaderTaskPool taskPool) {
        mTaskPool = taskPool;
        return this;
    }

    @NonNull
    public GroupedLoaderContext setThreadPool(@Nullable ExecutorService threadPool) {
        mThreadPool = threadPool;
        return this;
    }
}

/*
 * Bundles the shared parts of the analytics flow into one object that tasks receive and read
 * through getters: the availability cache, config keeper, dispatcher queues, HTTP connection pool,
 * log store and tracker queue. Each setter returns the same instance, so the context can be built
 * by chaining setters. Each field stays null until its setter runs, so every setter should be
 * called before any task uses the getters. A one-way invalidated flag lets running tasks see that
 * analytics was terminated.
 */
package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.internal.content.AnalyticsLogStore;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ConnectionPool;

public class AnalyticsContext {

    private AnalyticsAvailabilityCacheMap mAvailabilityCacheMap;

    private AnalyticsConfigKeeper mConfigKeeper;

    private AnalyticsDispatcherDelayedQueue mDispatcherDelayedQueue;

    private AnalyticsDispatcherQueueMap mDispatcherQueueMap;

    private ConnectionPool mHttpConnectionPool;

    private AnalyticsLogStore mLogStore;

    private AnalyticsTaskQueue mTrackerQueue;

    /**
     * Atomic so a task on a worker thread sees invalidate() from another thread without locking;
     * it starts false and nothing here resets it.
     */
    private AtomicBoolean mInvalidated = new AtomicBoolean(false);

    @NonNull
    public AnalyticsAvailabilityCacheMap getAvailabilityCacheMap() {
        return mAvailabilityCacheMap;
    }

    @NonNull
    public AnalyticsConfigKeeper getConfigKeeper() {
        return mConfigKeeper;
    }

    @NonNull
    public AnalyticsDispatcherDelayedQueue getDispatcherDelayedQueue() {
        return mDispatcherDelayedQueue;
    }

    @NonNull
    public AnalyticsDispatcherQueueMap getDispatcherQueueMap() {
        return mDispatcherQueueMap;
    }

    @NonNull
    public ConnectionPool getHttpConnectionPool() {
        return mHttpConnectionPool;
    }

    @NonNull
    public AnalyticsLogStore getLogStore() {
        return mLogStore;
    }

    @NonNull
    public AnalyticsTaskQueue getTrackerQueue() {
        return mTrackerQueue;
    }

    /**
     * Only raises the flag; it does not shut down queues or clear the store, so each task decides
     * how to react to isInvalidated().
     */
    public void invalidate() {
        mInvalidated.set(true);
    }

    public boolean isInvalidated() {
        return mInvalidated.get();
    }

    /**
     * Returns this so construction can read as new
     * AnalyticsContext().setAvailabilityCacheMap(a).setConfigKeeper(b) and so on.
     */
    @NonNull
    public AnalyticsContext setAvailabilityCacheMap(@NonNull AnalyticsAvailabilityCacheMap availabilityCacheMap) {
        mAvailabilityCacheMap = availabilityCacheMap;
        return this;
    }

    @NonNull
    public AnalyticsContext setConfigKeeper(@NonNull AnalyticsConfigKeeper configKeeper) {
        mConfigKeeper = configKeeper;
        return this;
    }

    @NonNull
    public AnalyticsContext setDispatcherDelayedQueue(@NonNull AnalyticsDispatcherDelayedQueue dispatcherDelayedQueue) {
        mDispatcherDelayedQueue = dispatcherDelayedQueue;
        return this;
    }

    @NonNull
    public AnalyticsContext setDispatcherQueueMap(@NonNull AnalyticsDispatcherQueueMap dispatcherQueueMap) {
        mDispatcherQueueMap = dispatcherQueueMap;
        return this;
    }

    @NonNull
    public AnalyticsContext setHttpConnectionPool(@NonNull ConnectionPool httpConnectionPool) {
        mHttpConnectionPool = httpConnectionPool;
        return this;
    }

    @NonNull
    public AnalyticsContext setLogStore(@NonNull AnalyticsLogStore logStore) {
        mLogStore = logStore;
        return this;
    }

    @NonNull
    public AnalyticsContext setTrackerQueue(@NonNull AnalyticsTaskQueue trackerQueue) {
        mTrackerQueue = trackerQueue;
        return this;
    }
}

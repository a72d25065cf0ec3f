/*
 * Keeps one AnalyticsTaskQueue per tag behind a private lock object. getDispatcherQueue returns
 * the same queue for repeated calls with one tag. gracefulShutdownAll shuts each queue down and
 * then empties the map.
 */
package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.AnalyticsLogger;

import java.util.HashMap;

/**
 * Thread-safe key-value store to access dispatcher queue by focusing on tags.
 * A queue is created lazily the first time its tag is requested.
 *
 * @see AnalyticsTaskQueue
 */
public class AnalyticsDispatcherQueueMap {
    private static final String TAG = AnalyticsDispatcherQueueMap.class.getSimpleName();

    private final HashMap<String, AnalyticsTaskQueue> mRawMap;

    private final Object mMapGuard = new Object();

    public AnalyticsDispatcherQueueMap() {
        mRawMap = new HashMap<>();
    }

    public @NonNull
    AnalyticsTaskQueue getDispatcherQueue(@NonNull String tag) {
        AnalyticsTaskQueue jobQueue;
        synchronized (mMapGuard) {
            jobQueue = mRawMap.get(tag);

            // The check and the insert happen under one lock, so two threads asking for a new tag
            // get the same queue rather than two.
            if (jobQueue == null) {
                AnalyticsLogger.getInstance().d(TAG, "Creating new dispatcher queue for tag, %s", tag);
                jobQueue = new AnalyticsTaskQueue();
                mRawMap.put(tag, jobQueue);
            }
        }
        return jobQueue;
    }

    public void gracefulShutdownAll() {
        HashMap<String, AnalyticsTaskQueue> clonedMap;
        synchronized (mMapGuard) {
            // Copies the map so each gracefulShutdown runs outside the lock, and
            // getDispatcherQueue is not blocked while queues shut down.
            clonedMap = new HashMap<>(mRawMap);
        }

        for (AnalyticsTaskQueue jobQueue : clonedMap.values()) {
            jobQueue.gracefulShutdown();
        }

        synchronized (mMapGuard) {
            // After this, the next getDispatcherQueue call for any tag creates a new queue.
            mRawMap.clear();
        }
    }
}

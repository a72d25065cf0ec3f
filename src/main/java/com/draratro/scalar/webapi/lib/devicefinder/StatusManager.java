package com.draratro.scalar.webapi.lib.devicefinder;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * "Model" class in MVC design.
 * This class manages all status for discovered devices and their cache.
 */
class StatusManager implements StatusProxy {

    final static String TAG    = StatusManager.class.getSimpleName();

    /** Max-age multiplier value for cache out. */
    float mMaxAgeMultiplier = 1.0f;
    /** Map of uuid and its DeviceInfo. */
    final Map<String, DeviceInfo> mOnlineUuids = new ConcurrentHashMap<String, DeviceInfo>();
    /**
     * Scheduled runnable, it means cache clearer.
     * Note: this map uses uuid as Key.
     * Note: this must be used with mScheduledExecutor's lock (not mCacheCleaners's lock).
     */
    private final Map<String, ScheduledFuture<?>> mCacheCleaners = new ConcurrentHashMap<String, ScheduledFuture<?>>();
    /** Used to check the TTL expiration. */
    private ScheduledExecutorService mScheduledExecutor;

    /** True if cache control is activated. */
    boolean mIsCacheControlEnabled = true;
    /** Notification filter mode. */
    NotificationFilter mNotificationFilter = NotificationFilter.UUID_AND_LOCATION;
    /** {@link EventEmitter} instance. */
    private final EventEmitter mEventEmitter;


    /**
     * Constructor.
     * @param ee {@link EventEmitter} instance.
     */
    StatusManager(EventEmitter ee) {
        mEventEmitter = ee;
    }


    /**
     * Set properties.
     * @param prop Property set.
     */
    synchronized void setProperties(Properties prop) {

        mNotificationFilter = prop.mFilter;
        mIsCacheControlEnabled = prop.mIsCacheControlEnabled;
        mMaxAgeMultiplier = prop.mMaxAgeMultiplier;

        // clear only cache
        clear();
    }


    /** {@inheritDoc} */
    // this must be called from SsdpIO#Receive Thread.
    @Override
    public synchronized void onDiscovered(final DeviceInfo info, final int maxage, String message) {

        boolean isToNotify;
        switch (mNotificationFilter) {
        case UUID_AND_LOCATION:
            DeviceInfo cache = mOnlineUuids.get(info.uuid);
            if (cache == null) {
                isToNotify = true;
            } else {
                // Notify location updated event even though the same uuid device is already discovered.
                if (cache.location.equals(info.location)) {
                    isToNotify = false;
                } else {
                    isToNotify = true;
                    DFLogger.i(TAG, "Location updated: " + info.uuid + "- " + info.location);
                }
            }
            break;
        default:
            // Set true even if already found.
            isToNotify = true;
            break;
        }

        mOnlineUuids.put(info.uuid, info);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    if (mOnlineUuids.get(info.uuid) != info) {
                        return;
                    }

                    removeCacheCleaner(info.uuid);

                    if (mOnlineUuids.containsKey(info.uuid)) {
                        DFLogger.i(TAG, "Cache is out of date, remove " + info.uuid + " - " + maxage);

                        onLost(info.uuid, null);
                    }
                }
            }
        };
        replaceCacheCleaner(info.uuid, task, maxage);

        if (isToNotify) {
            DFLogger.i(TAG, "Notify discovered event: " + info.uuid);
            mEventEmitter.onDiscovered(info);
        }
    }


    /** {@inheritDoc} */
    @Override
    public synchronized void onLost(String uuid, String message) {

        removeCacheCleaner(uuid);

        if (mOnlineUuids.containsKey(uuid)) {
            mOnlineUuids.remove(uuid);

            DFLogger.i(TAG, "Notify lost event: " + uuid);
            if (message != null) {
                DFLogger.v(TAG, message);
            }

            mEventEmitter.onLost(uuid);
        }
    }


    /** Init the executor. */
    void initIfRequired() {
        synchronized (this) {
            if (mScheduledExecutor == null) {
                mScheduledExecutor = Executors.newScheduledThreadPool(1);
            }
        }
    }


    /** Clear all states. */
    void clear() {

        mOnlineUuids.clear();

        synchronized (this) {
            if (mScheduledExecutor != null) {
                mScheduledExecutor.shutdown();
                mScheduledExecutor.shutdownNow();
                mScheduledExecutor = null;
            }
        }

        clearCacheCleaners();
    }


    /** Clear all cache cleaners. */
    private void clearCacheCleaners() {

        Set<String> uuids = mCacheCleaners.keySet();
        for (String uuid : uuids) {
            removeCacheCleaner(uuid);
        }
    }


    /**
     * Remove cache cleaner for specified UUID.
     * @param uuid Uuid to remove.
     */
    final void removeCacheCleaner(String uuid) {
        replaceCacheCleaner(uuid, null, 0);
    }


    /**
     * Remove current cache cleaner and push a new one with new cache clearer and maxage.
     * This method does nothing if cache control is deactivated.
     *
     * @param uuid Target UUID.
     * @param task Cache cleaner task, or null to remove.
     * @param maxageSec max-age in second.
     */
    private synchronized void replaceCacheCleaner(String uuid, Runnable task, int maxageSec) {

        if (mIsCacheControlEnabled == false) {
            return;
        }

        ScheduledFuture<?> fut = mCacheCleaners.remove(uuid);
        if (fut != null) {
            DFLogger.v(TAG, "Remove from queue: " + uuid);

            fut.cancel(false);
        }

        if (task == null || mScheduledExecutor == null) {
            return;
        }

        long delay = (long) (maxageSec * 1000 * mMaxAgeMultiplier);
        DFLogger.v(TAG, "Add new one into queue: " + uuid + " - " + delay);

        // push task
        try {
            fut = mScheduledExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
            mCacheCleaners.put(uuid, fut);
        } catch (RejectedExecutionException e) {
            DFLogger.d(TAG, "Already released.");
        }
    }
}

/*
 * Keeps the in-memory table of online devices reported through StatusProxy and decides when
 * discovered and lost events reach the EventEmitter. Each discovery stores the DeviceInfo by uuid
 * and reserves a cleaner on the DelayedExecutor, which reports the device lost after its scaled
 * max-age unless a newer discovery or onLost cancels it first. With UUID_AND_LOCATION, only new
 * uuids or changed locations are emitted.
 */
package com.draratro.scalar.devicefinder;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class that handles the UDN status on memory.
 *
 */
class StatusManager implements StatusProxy {

    static final String TAG = StatusManager.class.getSimpleName();
    /**
     * Keyed by uuid; UpnpDeviceFinder reads and edits it directly.
     */
    final Map<String, DeviceInfo> mOnlineUuids = new ConcurrentHashMap<String, DeviceInfo>();

    /**
     * Holds at most one pending cleaner per uuid; the cleaner compares itself by identity against
     * this entry.
     */
    private final Map<String, Runnable> mCacheCleaners = new ConcurrentHashMap<String, Runnable>();
    private final DelayedExecutor mDelayedExecutor;
    private final EventEmitter mEventEmitter;

    /**
     * When false, replaceCacheCleaner does nothing, so entries never expire.
     */
    boolean mIsCacheControlEnabled = true;
    float mMaxAgeMultiplier = 1.0f;
    NotificationFilter mNotificationFilter = NotificationFilter.UUID_AND_LOCATION;

    StatusManager(DelayedExecutor delayed, EventEmitter emitter) {
        mDelayedExecutor = delayed;
        mEventEmitter = emitter;
    }

    void setProperties(Properties properties) {
        // Clearing first cancels pending cleaners under the old cache-control flag, before the new
        // flag is assigned.
        clear();
        mNotificationFilter = properties.mFilter;
        mIsCacheControlEnabled = properties.mIsCacheControlEnabled;
        mMaxAgeMultiplier = properties.mMaxAgeMultiplier;
    }

    @Override
    public synchronized void onDiscovered(final DeviceInfo info, final int maxAge, String nif) {
        final boolean shouldNotify;
        switch (mNotificationFilter) {
        case UUID_AND_LOCATION:
            final DeviceInfo o = mOnlineUuids.get(info.uuid);
            if (o != null) {
                // Same location means no event, but the entry and timer below are still refreshed.
                if (!o.location.equals(info.location)) {
                    DFLogger.i(TAG, "Location updated: " + info.uuid + "- " + info.location);
                    shouldNotify = true;
                } else {
                    shouldNotify = false;
                }
            } else {
                shouldNotify = true;
            }
            break;

        case DISABLED:
        default:
            shouldNotify = true;
            break;
        }
        mOnlineUuids.put(info.uuid, info);
        Runnable cacheCleaner = new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    // A cleaner that was replaced but still runs finds a different entry here and
                    // exits without removing the newer device.
                    if (mCacheCleaners.get(info.uuid) != this) {
                        return;
                    }
                    removeCacheCleaner(info.uuid);
                    if (!mOnlineUuids.containsKey(info.uuid)) {
                        return;
                    }
                    DFLogger.i(TAG, "Cache is out of date, remove " + info.uuid + " - " + maxAge);
                    onLost(info.uuid, null);
                }
            }
        };
        replaceCacheCleaner(info.uuid, cacheCleaner, maxAge);
        if (shouldNotify) {
            DFLogger.i(TAG, "Notify discovered event: " + info.uuid);
            mEventEmitter.onDiscovered(info);
        }
    }

    @Override
    public synchronized void onLost(String uuid, String reason) {
        // The timer is cancelled even for unknown uuids, but the event fires only if the uuid was
        // present, so repeated losses emit once.
        removeCacheCleaner(uuid);
        if (mOnlineUuids.containsKey(uuid)) {
            mOnlineUuids.remove(uuid);
            DFLogger.i(TAG, "Notify lost event: " + uuid);
            if (reason != null) {
                DFLogger.v(TAG, reason);
            }
            mEventEmitter.onLost(uuid);
        }
    }

    void clear() {
        mOnlineUuids.clear();
        clearCacheCleaners();
    }

    private void clearCacheCleaners() {
        Set<String> ids = mCacheCleaners.keySet();
        // Removing entries while iterating is allowed because ConcurrentHashMap iterators are
        // weakly consistent.
        for (String uuid : ids) {
            removeCacheCleaner(uuid);
        }
    }

    final void removeCacheCleaner(String uuid) {
        replaceCacheCleaner(uuid, null, 0);
    }

    private synchronized void replaceCacheCleaner(String uuid, Runnable cacheCleaner, int maxAge) {
        if (mIsCacheControlEnabled) {
            Runnable r = mCacheCleaners.remove(uuid);
            if (r != null) {
                DFLogger.v(TAG, "Remove from queue: " + uuid);
                mDelayedExecutor.cancel(r);
            }
            if (cacheCleaner != null) {
                // For example, maxAge 1800 with multiplier 1.5 gives 1,800,000 × 1.5 = 2,700,000
                // ms.
                final long delayMillis = (long) (maxAge * 1000 * mMaxAgeMultiplier);
                DFLogger.v(TAG, "Add new one into queue: " + uuid + " - " + delayMillis);
                mDelayedExecutor.reserve(cacheCleaner, delayMillis);
                mCacheCleaners.put(uuid, cacheCleaner);
            }
        }
    }
}

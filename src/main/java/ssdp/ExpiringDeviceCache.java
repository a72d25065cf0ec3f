/*
 * Keeps the devices currently alive, keyed by uuid, and tells the listener when one is found,
 * moves or is lost. Each alive report replaces the stored entry and re-arms a one-shot timer of
 * max-age seconds times maxAgeMultiplier on the executor. When that timer fires while the entry
 * still exists, the device is dropped exactly as for a byebye. The two maps are shared with timer
 * threads, and the event and scheduling methods lock on this instance. Timers run only after
 * startExecutor and while cacheControl is true, and clear or applyProperties stop the executor
 * again.
 */
package ssdp;

import com.draratro.scalar.webapi.lib.devicefinder.NotificationFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Expiring devices in device cache.
 */
public class ExpiringDeviceCache implements DeviceCache {

    public static final String TAG = "i";

    public ExpiringDeviceCache(DiscoveryListener listener) {
        this.listener = listener;
    }

    public final DiscoveryListener listener;

    /**
     * Scales the advertised max-age into the expiry delay, so max-age 1800 with 1.5 gives
     * 2,700,000 ms.
     */
    public float maxAgeMultiplier = 1.0f;

    /**
     * Map: device uuid -> DeviceInfo
     */
    public final Map<String, DeviceInfo2> devices = new ConcurrentHashMap<String, DeviceInfo2>();
    /**
     * Map: device uuid -> ScheduledExpiry Task
     */
    public final Map<String, ScheduledFuture<?>> expiryTasks = new ConcurrentHashMap<String, ScheduledFuture<?>>();

    /**
     * When false, scheduleExpiry neither cancels nor schedules anything, so entries leave only on
     * byebye or clear.
     */
    public boolean cacheControl = true;
    /**
     * Null until startExecutor and again after clear; while null, alive reports are stored but no
     * expiry is scheduled.
     */
    public ScheduledExecutorService executor;
    /**
     * With UUID_AND_LOCATION, a repeat alive report from a known uuid at the same location is not
     * reported again; any other value reports every alive message.
     */
    public NotificationFilter filter = NotificationFilter.UUID_AND_LOCATION;

    @Override
    public synchronized void onDeviceLost(String udn, String message) {
        // Remove cache entry in any case
        cancelExpiry(udn);

        // An unknown uuid, such as a second byebye or a timer firing after removal, returns here
        // without notifying the listener.
        if (!devices.containsKey(udn)) {
            return;
        }

        devices.remove(udn);
        // Send the lost event to listener
        SsdpLogger.info(TAG, "Notify lost event: " + udn);
        if (message != null) {
            SsdpLogger.verbose(TAG, message);
        }
        // Runs while this cache's lock is held, including when called from the expiry thread, so
        // listener code runs under that lock.
        listener.onDeviceLost(udn);
    }

    @Override
    public synchronized void onDeviceAlive(final DeviceInfo2 device, final int maxAge, String message) {
        boolean newService = true;

        // Decides only whether the listener is told; the entry is stored and its timer re-armed
        // either way. If a known uuid's location changes from A to B, the change is logged and
        // onDeviceFound fires again.
        switch (filter) {
            case UUID_AND_LOCATION:
                DeviceInfo2 current = devices.get(device.uuid);
                if (current != null) {
                    if (!current.location.equals(device.location)) {
                        SsdpLogger.info(TAG, "Location updated: " + device.uuid + "- " + device.location);
                    } else {
                        newService = false;
                    }
                }

                break;
            default:
                break;
        }


        // Replaces any earlier entry for this uuid, so the map holds the latest report.
        devices.put(device.uuid, device);

        // The timer captures this device's uuid and maxAge; it runs on the executor thread and
        // re-enters the synchronized onDeviceLost.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Removes this task's own future from expiryTasks before the device is dropped.
                cancelExpiry(device.uuid);
                // When the task is started and it is still alive, remove it. (Not byebye)
                if (devices.containsKey(device.uuid)) {
                    SsdpLogger.info(TAG, "Cache is out of date, remove " + device.uuid + " - " + maxAge);
                    onDeviceLost(device.uuid, null);
                }
            }
        };

        // Cancels the uuid's previous timer before arming the new one, so each uuid has at most
        // one pending expiry.
        scheduleExpiry(device.uuid, task, maxAge);

        if (newService) {
            // Send the discovered event to listener
            SsdpLogger.info(TAG, "Notify discovered event: " + device.uuid);
            listener.onDeviceFound(device);
        }
    }

    /**
     * Empties the device map without notifying the listener, stops the executor and removes
     * pending timers through cancelAllExpiry, which acts only while cacheControl is true. Expiry
     * stays off until startExecutor is called again.
     */
    public void clear() {
        devices.clear();

        synchronized(this) {
            if (executor != null) {
                executor.shutdown();
                executor.shutdownNow();
                executor = null;
            }
        }
        cancelAllExpiry();
    }

    /**
     * Iterates the concurrent key set while cancelExpiry removes entries, which ConcurrentHashMap
     * iteration tolerates.
     */
    public final void cancelAllExpiry() {
        for (String k : expiryTasks.keySet()) {
            cancelExpiry(k);
        }
    }

    /**
     * Creates a single-thread scheduler only if none exists, so repeated calls keep the same
     * executor.
     */
    public void startExecutor() {
        synchronized(this) {
            if (executor == null) {
                executor = Executors.newScheduledThreadPool(1);
            }
        }
    }

    /**
     * A null task makes scheduleExpiry only remove and cancel the existing timer.
     */
    public final void cancelExpiry(String embeddedDeviceUdn) {
        scheduleExpiry(embeddedDeviceUdn, null, 0);
    }

    /**
     * Schedule task for removing devices which exceed the Time-To-Live
     */
    public final synchronized void scheduleExpiry(String deviceUdn, Runnable task, int ttl) {
        // All work here, including cancelling, is skipped when cacheControl is false.
        if (cacheControl) {
            {
                // Cancel existing scheduled task
                Future<?> f = expiryTasks.remove(deviceUdn);
                if (f != null) {
                    SsdpLogger.verbose(TAG, "Remove from queue: " + deviceUdn);
                    // cancel(false) does not interrupt a timer that is already running, so an
                    // expiry in progress still finishes.
                    f.cancel(false);
                }
            }
            if (task != null && executor != null) {
                // Pass task, add new scheduled task
                long delayMillisec = (long)(ttl * 1000 * maxAgeMultiplier);
                SsdpLogger.verbose(TAG, "Add new one into queue: " + deviceUdn + " - " + delayMillisec);
                try {
                    ScheduledFuture<?> newTask = executor.schedule(task, delayMillisec, TimeUnit.MILLISECONDS);
                    expiryTasks.put(deviceUdn, newTask);
                } catch (RejectedExecutionException e) {
                    SsdpLogger.debug(TAG, "Already released.");
                }
            }
        }
    }

    /**
     * Copies filter, cache-control flag and multiplier from the options, then clears all devices
     * and timers; startExecutor must run afterwards for expiry to resume.
     */
    public synchronized void applyProperties(SearchOptions options) {
        this.filter = options.filter;
        this.cacheControl = options.cacheControl;
        this.maxAgeMultiplier = options.maxAgeMultiplier;
        clear();
    }
}

/*
 * Keeps SSDP discovery running while started, using three device finders set up in the constructor
 * and a main-thread retry task that repeatedly starts the UUID search for registered devices with
 * growing delays. Registration broadcasts and updateSearchTargets feed refreshDevices, which
 * rewrites the UUID search targets and posts or keeps the single retry task. startDiscovery must
 * come first, because removeDevice, stopSearch, updateSearchTargets and the broadcast receiver do
 * nothing until started is true.
 */
package com.draratro.tvsideview.common.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.upnp.DeviceFinders;
import com.draratro.scalar.webapi.lib.devicefinder.NotificationFilter;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import ssdp.DeviceFinder;
import peltefen.UpnpServiceConnector;

import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class DiscoveryCore {
    private static final String TAG = "DiscoveryCore";

    private static final int BASE_DELAY_MS = 5 * 1000;
    private static final int JITTER_MS = 5 * 1000;
    private static final float SEARCH_MX = 1.5f;

    private final Random random = new Random();

    private final Context context;
    private final Handler handler;
    private final RemoteClientManager remoteClientManager;
    private final DeviceFinder browserA;
    private final DeviceFinder browserC;
    private final DeviceFinder browserD;
    private final UpnpServiceConnector eventSink;

    /**
     * Guards retryTask; every read and write of it happens inside a synchronized block on this
     * object.
     */
    private final Object lock = new Object();
    private RetryTask retryTask;

    private boolean hasMultiDescription = false;

    private boolean started = false;

    private Set<String> searchTargets = new HashSet<>();

    public DiscoveryCore(@NonNull Context context) {
        this.context = context;

        // A registration change refreshes the UUID search without restarting it, so a retry task
        // that is already running keeps its backoff count. Before startDiscovery or after stop,
        // the broadcast is ignored.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (started) {
                                    refreshDevices(false);
                                }
                            }
                        },
                        new IntentFilter() {
                            {
                                addAction("com.draratro.tvsideview.connection.device.registered");
                                addAction("com.draratro.tvsideview.connection.device.unregistered");
                            }
                        }
                );

        this.handler = new Handler(Looper.getMainLooper());

        // Broad finder for the four listed service and device types, with a max-age multiplier of
        // 1.5; stopSearch is what starts it.
        this.browserA = DeviceFinders.createLocal(context);
        DeviceFinder dfa = browserA;
        dfa.setProperties(
                dfa.getProperties()
                        .setFilter(NotificationFilter.UUID_AND_LOCATION)
                        .setMaxAgeMultiplier(SEARCH_MX)
                        .setSearchTargets(
                                "urn:schemas-sony-com:service:IRCC:1",
                                "urn:schemas-sony-com:service:ScalarWebAPI:1",
                                "urn:schemas-upnp-org:device:MediaServer:1",
                                "urn:dial-multiscreen-org:service:dial:1")
        );

        this.remoteClientManager =
                ((TvSideViewApplication) context.getApplicationContext())
                        .getRemoteClientManager();
        // UUID finder: refreshDevices sets its search targets to the registered device UUIDs, and
        // RetryTask starts it on every run.
        this.browserC = DeviceFinders.createLocal(context);
        DeviceFinder dfc = browserC;
        dfc.setProperties(
                dfc.getProperties()
                        .setFilter(NotificationFilter.UUID_AND_LOCATION)
                        .setCacheControl(false)
        );

        this.browserD = DeviceFinders.createLocal(context);
        dfc = browserD;
        dfc.setProperties(
                dfc.getProperties()
                        .setFilter(NotificationFilter.UUID_AND_LOCATION)
                        .setCacheControl(false)
                        .setSearchTargets("urn:dial-multiscreen-org:service:dial:1")
        );

        this.eventSink = new UpnpServiceConnector(context);
    }

    void removeDevice(String uuid) {
        if (!started) {
            return;
        }

        browserA.removeDevice(uuid);
        browserC.removeDevice(uuid);
        browserD.removeDevice(uuid);
    }

    /**
     * Builds a one-off searcher for a single search target, limited to the UUIDs last passed to
     * updateSearchTargets; it is neither started nor tracked here.
     */
    DeviceFinder createSearcher(String target) {
        DeviceFinder searcher = DeviceFinders.createLocal(context);

        searcher.setProperties(
                searcher.getProperties()
                        .setUuids(
                                searchTargets.toArray(
                                        new String[searchTargets.size()]
                                )
                        )
                        .setSearchTargets(target)
                        .setFilter(NotificationFilter.UUID_AND_LOCATION)
                        .setCacheControl(false)
        );

        return searcher;
    }

    /**
     * Quadratic backoff plus up to 5 s of jitter: attempt 1 gives 5000 to 9999 ms, attempt 2 gives
     * 20000 to 24999 ms, and attempt 5, the cap RetryTask reaches, gives 125000 to 129999 ms.
     */
    private int backoffDelay(int attempt) {
        return attempt * attempt * BASE_DELAY_MS
                + random.nextInt(JITTER_MS);
    }

    void stopSearch() {
        if (!started) {
            return;
        }

        // Starts the broad finder and asks the UPnP connector to refresh its devices;
        // updateSearchTargets calls this after applying new UUIDs.
        browserA.start();

        eventSink.refreshDevices();
    }

    void startDiscovery() {
        eventSink.bindService();
        started = true;
    }

    /**
     * Cancels the retry task and releases the finders but leaves started unchanged, then clears
     * the connector's network interfaces with an empty set.
     */
    void reset() {
        releaseAll();
        eventSink.updateNetworkInterfaces(new HashSet<String>(0));
    }

    private void releaseAll() {
        synchronized (lock) {
            if (retryTask != null) {
                handler.removeCallbacks(retryTask);
                retryTask = null;
            }
        }

        browserA.release();
        browserC.release();
        browserD.release();
    }

    void stop() {
        started = false;
        releaseAll();
        eventSink.stopAndUnbind();
    }

    void updateSearchTargets(@NonNull Set<String> targets) {
        if (!started) {
            return;
        }

        // Stored by reference for createSearcher, then applied as the UUID filter of all three
        // finders.
        searchTargets = targets;

        String[] targetArray = targets.toArray(new String[targets.size()]);

        DeviceFinder df = browserA;
        df.setProperties(df.getProperties().setUuids(targetArray));
        df = browserC;
        df.setProperties(df.getProperties().setUuids(targetArray));
        df = browserD;
        df.setProperties(df.getProperties().setUuids(targetArray));

        eventSink.updateNetworkInterfaces(targets);
        stopSearch();

        // Restarting replaces any running retry task with a fresh one whose attempt count starts
        // at zero, so the UUID search runs again at once.
        refreshDevices(true);
    }

    private void refreshDevices(boolean restarting) {
        // registered device UUIDs

        Collection<String> uuids = remoteClientManager.getRegisteredUuids();
        synchronized (lock) {
            // With no registered devices there is nothing to search for, so the retry chain is
            // cancelled and the finders are left as they are.
            if (uuids.size() == 0) {
                if (retryTask != null) {
                    handler.removeCallbacks(retryTask);
                    retryTask = null;
                }

                return;
            }
            DeviceFinder df = browserC;
            df.setProperties(
                    df.getProperties()
                            .setSearchTargets(
                                    uuids.toArray(new String[uuids.size()])
                            ));

            // check if any devices support multiple descriptions
            // and enable the DIAL search if so

            hasMultiDescription = false;

            // Recomputed on every refresh; one record with multiple descriptions is enough to
            // enable the DIAL finder on the next RetryTask run.
            for (
                    DeviceRecord record :
                    remoteClientManager.getRecordsByProtocol()
            ) {
                if (record.getDeviceType().hasMultipleDescriptions()) {
                    hasMultiDescription = true;
                    break;
                }
            }

            // if already running, keep it unless restarting

            if (retryTask != null) {
                // Only the pending callback is removed here; the assignment below replaces
                // retryTask, so the old task stops reposting even if it is mid-run.
                if (restarting) {
                    handler.removeCallbacks(retryTask);
                } else {
                    return;
                }
            }

            // otherwise post a new task

            retryTask = new RetryTask();
            handler.post(retryTask);
        }
    }

    /**
     * Each run searches once and then reposts itself with backoffDelay, but only while it is still
     * the current retryTask.
     */
    private class RetryTask implements Runnable {
        private int attempts = 0;

        @Override
        public void run() {
            browserC.start();
            eventSink.refreshDevices();

            if (hasMultiDescription) {
                browserD.start();
            }

            // The count stops at 5, so after the fifth run every later delay stays around 125 to
            // 130 seconds.
            if (attempts < 5) {
                ++attempts;
            }

            synchronized (lock) {
                // Checked under lock so that a task cancelled by releaseAll or replaced by
                // refreshDevices stops rescheduling.
                if (this.equals(retryTask)) {
                    handler.postDelayed(this, backoffDelay(attempts));
                }
            }
        }
    }
}

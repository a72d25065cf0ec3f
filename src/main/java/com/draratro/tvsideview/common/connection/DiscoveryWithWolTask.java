/*
 * Blocks the calling thread while trying to wake one device and confirm it is back. Every four
 * seconds it sends a Wake-on-LAN packet from the Wi-Fi interface address and restarts an SSDP
 * search for the target UUID, then polls once a second, for up to two minutes. Two receivers set
 * shared volatile fields: a discovery report for the target marks it finished, and a Wi-Fi state
 * change to a lost state records WIFI_DISABLED. The outcome is left in finished and
 * discontinuationReason.
 */
package com.draratro.tvsideview.common.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.upnp.DeviceFinders;
import com.draratro.scalar.webapi.lib.devicefinder.NotificationFilter;
import com.draratro.scalar.webapi.lib.devicefinder.android.PDeviceInfo;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.network.IPAddressFormatException;
import com.draratro.tvsideview.common.network.IPv4AddressUtils;
import com.draratro.tvsideview.common.network.NoResultException;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import ssdp.DeviceFinder;

import java.util.Objects;
import java.util.Set;

/**
 * Device Discovery Task
 */
/* package */class DiscoveryWithWolTask implements Runnable {
    private static final String TAG = DiscoveryWithWolTask.class.getSimpleName();

    /* package */enum DiscontinuationReason {
        OTHER,
        WIFI_DISABLED,
        DISCONNECTED,
        TIMEOUT,
        CANCELED,
    }

    private static final int POLL_INTERVAL_MS = 1000;
    private static final int WOL_INTERVAL_MS = POLL_INTERVAL_MS * 4;
    /**
     * Two minutes, which gives 120000 / 4000 = 30 wake-and-search rounds of four one-second polls
     * each.
     */
    private static final int MAX_DURATION_MS = 2 * 60 * 1000;

    private final Context context;
    private final LocalBroadcastManager broadcastManager;

    private final WifiInterfaceManager wifiManager;
    private final WakeOnLanSender wolSender = new WakeOnLanSender();

    private final String targetId;
    private final String macAddress;
    private final Set<String> serviceTargets;
    private final int timeoutMs;

    /**
     * Volatile because the receivers write these on the main thread while discoverLoop reads them
     * between sleeps; a non-null reason also stops the loop.
     */
    private volatile DiscontinuationReason discontinuationReason;
    private volatile boolean finished = false;

    /**
     *
     * @param context Context
     * @param targetId Device unique ID
     * @param macAddress Device MAC address
     */
    /* package */DiscoveryWithWolTask(Context context, String targetId, String macAddress,
            Set<String> serviceTargets) {
        this.context = context;
        this.broadcastManager = LocalBroadcastManager.getInstance(context);

        this.wifiManager =
                ((TvSideViewApplication) context.getApplicationContext())
                        .getWifiInterfaceManager();

        this.targetId = targetId;
        this.macAddress = macAddress;
        this.serviceTargets = serviceTargets;

        this.timeoutMs = MAX_DURATION_MS;
    }

    /**
     * Unusable when the manager is not ready. Otherwise any non-NORMAL operation type counts as
     * usable, NORMAL needs supports() to return true, and an UnsupportedOperationException counts
     * as unusable.
     */
    private boolean isWifiUsable() {
        if (!wifiManager.isReady()) {
            return false;
        }

        try {
            return WifiInterfaceManager.OperationType.NORMAL
                    != wifiManager.getOperationType()
                    || wifiManager.supports();
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }

    private void setReason(DiscontinuationReason r) {
        this.discontinuationReason = r;
        Objects.toString(discontinuationReason);
    }

    private void markFinished() {
        this.finished = true;
    }

    /**
     * Uses the target UUID as the search target, limited to the given service UUIDs, with cache
     * control off.
     */
    private DeviceFinder createSearcher(String target) {
        DeviceFinder searcher = DeviceFinders.createLocal(context);

        searcher.setProperties(
                searcher.getProperties()
                        .setUuids(
                                serviceTargets.toArray(
                                        new String[serviceTargets.size()]
                                )
                        )
                        .setSearchTargets(target)
                        .setFilter(NotificationFilter.UUID_AND_LOCATION)
                        .setCacheControl(false)
        );

        return searcher;
    }

    @Override
    public void run() {
        discoverLoop();
    }

    /**
     * Skips this round quietly when Wi-Fi is unusable or its address cannot be read or formatted;
     * the next round, four seconds later, tries again.
     */
    private void sendWol() {
        if (!isWifiUsable()) {
            return;
        }

        String address;

        try {
            address = IPv4AddressUtils.bytesToString(
                    wifiManager.getAddressForMode()
            );
        } catch (IPAddressFormatException | NoResultException e) {
            return;
        }

        wolSender.sendWakeOnLan(macAddress, address);
    }

    /**
     * Discovery reports come through the local broadcast manager, while the Wi-Fi state broadcast
     * is a system broadcast and so is registered on the context.
     */
    private void registerReceivers() {
        broadcastManager.registerReceiver(
                discoveredReceiver,
                new IntentFilter() {
                    {
                        addAction(
                                "com.draratro.scalar.webapi.lib.devicefinder.discovered"
                        );
                    }
                }
        );

        context.registerReceiver(
                wifiStateReceiver,
                new IntentFilter() {
                    {
                        addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    }
                }
        );
    }

    /**
     * Each unregister is tried separately, and an IllegalArgumentException for a receiver that is
     * not registered is ignored, so teardown continues.
     */
    private void unregisterReceivers() {
        try {
            broadcastManager.unregisterReceiver(discoveredReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            context.unregisterReceiver(wifiStateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    private void discoverLoop() {
        final long t0 = System.currentTimeMillis();
        // Created before the try so the finally block releases it on every exit path, including
        // early returns.
        final DeviceFinder searcher = createSearcher(targetId);

        // while not timed out
        try {
            registerReceivers();

            for (int i = 0; i < timeoutMs / WOL_INTERVAL_MS; ++i) {
                // An interrupt flag seen between rounds ends the task as CANCELED; an interrupt
                // arriving during a sleep is handled by the catch below.
                if (Thread.currentThread().isInterrupted()) {
                    setReason(DiscontinuationReason.CANCELED);
                    return;
                }

                // send wol
                sendWol();

                searcher.start();

                // loop one second at a time to keep responsive
                for (
                        int j = 0;
                        j < WOL_INTERVAL_MS / POLL_INTERVAL_MS;
                        ++j
                        ) {
                    Thread.sleep(POLL_INTERVAL_MS);

                    // Returning here runs only the finally block, so the outcome checks after it
                    // are skipped and the finished flag or the recorded reason stands.
                    if (finished) {
                        return;
                    }

                    if (discontinuationReason != null) {
                        return;
                    }
                }
            }
        } catch (InterruptedException e) {
            setReason(DiscontinuationReason.CANCELED);
        } finally {
            unregisterReceivers();
            searcher.release();
        }

        // Reached only after all 30 rounds or an InterruptedException. Elapsed time above
        // timeoutMs gives TIMEOUT, which also replaces CANCELED; otherwise an unset reason becomes
        // OTHER.
        if (!finished) {
            if (System.currentTimeMillis() - t0 > timeoutMs) {
                setReason(DiscontinuationReason.TIMEOUT);
            }

            if (discontinuationReason == null) {
                setReason(DiscontinuationReason.OTHER);
            }
        }
    }

    private final BroadcastReceiver discoveredReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(
                        Context context,
                        Intent intent
                ) {
                    // Only a report whose UUID equals targetId ends the search; reports for other
                    // devices and reports without device info are ignored.
                    PDeviceInfo d = intent.getParcelableExtra("com.draratro.scalar.webapi.lib.devicefinder.discovered.deviceinfo");

                    if (d != null && targetId.equals(d.uuid)) {
                        markFinished();
                    }
                }
            };

    private final BroadcastReceiver wifiStateReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(
                        Context context,
                        Intent intent
                ) {
                    if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                        NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                        // SUSPENDED, DISCONNECTED and UNKNOWN all fall through to WIFI_DISABLED;
                        // any other state leaves the reason untouched.
                        switch (ni.getState()) {
                            case SUSPENDED:
                            case DISCONNECTED:
                            case UNKNOWN:
                                setReason(DiscontinuationReason.WIFI_DISABLED);
                        }
                    }
                }
            };
}

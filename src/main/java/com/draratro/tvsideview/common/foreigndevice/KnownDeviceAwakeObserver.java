/*
 * Tracks which foreign-protocol devices are registered and which of them are offline, and when a
 * registered offline device shows up among online devices it copies the discovered control onto
 * the registered record and connects it. start stores the manager, seeds both sets with every
 * registered UUID so they all count as offline, and registers the discovery listener unless the
 * environment is restricted. Each discovery update then reconciles in a fixed order: drop UUIDs no
 * longer registered, add new ones, wake offline devices now seen online, and mark any registered
 * device not seen online as asleep. The singleton's state lives in two HashSets changed inside the
 * synchronized update callback.
 */
package com.draratro.tvsideview.common.foreigndevice;

import android.text.TextUtils;

import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.DeviceEnvironment;
import com.draratro.tvsideview.common.util.DevLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/// 登録済みデバイスの起動・停止状況を監視する。

public class KnownDeviceAwakeObserver {
    public static final String TAG = KnownDeviceAwakeObserver.class.getSimpleName();
    /**
     * Set by start, which has to run first because every registry lookup here reads it.
     */
    RemoteClientManager mRemoteClientManager;

    public static KnownDeviceAwakeObserver instance() {
        return LazyHolder.sINSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first call to instance(), and class
     * initialization makes that creation thread-safe.
     */
    private static class LazyHolder {
        public static final KnownDeviceAwakeObserver sINSTANCE = new KnownDeviceAwakeObserver();
    }

    private KnownDeviceAwakeObserver() {
    }

    public void start(RemoteClientManager remoteClientManager) {
        mRemoteClientManager = remoteClientManager;

        Set<String> found = getRegisteredDeviceUpdated();
        // Every registered device starts in the offline set, so the first update that sees it
        // online treats it as awakened and connects it.
        mRegisteredDevices.addAll(found);
        mRegisteredOfflineDevices.addAll(found);

        for (String foundUuid : found)
            FCLogger.addObserable(foundUuid);

        FCLogger.addLog(TAG, "registered : " + TextUtils.join(", ", found));

        // In restricted mode no listener is registered here, so no discovery updates reach this
        // observer through this call.
        if (!DeviceEnvironment.isRestrictedMode())
            ForeignDeviceDetectionAssistant.instance().registerListener(discoveryListener);
    }

    // FOREIGN プロトコルで登録されたデバイスの UUID を取得する。

    protected Set<String> getRegisteredDeviceUpdated() {
        Set<String> uuids = new HashSet<String>();

        List<DeviceRecord> devices = mRemoteClientManager.getRecordsByProtocol(ClientType.ClientProtocol.FOREIGN);

        // A null list from the manager yields an empty set, which makes removeUnregistered drop
        // every tracked device on the next update.
        if (devices != null) {
            for (DeviceRecord deviceRecord : devices)
                uuids.add(deviceRecord.getUuid());
        }

        return uuids;
    }

    final void onRegisteredDeviceAwaked(ForeignDeviceRecord device) {
        final String uuid = device.getUuid();

        FCLogger.e(TAG, "onRegisteredDeviceAwaked : " + uuid + ", " + device.getClientSideAliasName());

        ForeignDeviceRecord registeredDevice = getRegisteredRecord(uuid);

        switch (device.getDeviceType()) {
            case LG_TV:
                // Handles only LG_TV with a matching registered record: the record takes the
                // discovered device's control and connect is called on it; other types are only
                // logged.
                if (registeredDevice != null) {
                    registeredDevice.mControl = device.mControl;
                    registeredDevice.mControl.connect();
                }
        }
    }

    private ForeignDeviceRecord getRegisteredRecord(String uuid) {
        List<DeviceRecord> devices = mRemoteClientManager.getRecordsByProtocol(ClientType.ClientProtocol.FOREIGN);

        if (devices != null) {
            for (DeviceRecord device : devices) {
                if (device.getUuid().equals(uuid)) {
                    // The first UUID match decides, and a record of another class gives null
                    // instead of continuing the search.
                    return device instanceof ForeignDeviceRecord ? (ForeignDeviceRecord) device : null;
                }
            }
        }

        return null;
    }

    final void onRegisteredDeviceAsleep(String uuid) {
        DevLog.info(TAG, "onRegisteredDeviceAsleep : " + uuid);

        // Extra logging only for UUIDs marked observable, as start does for each device registered
        // at that time.
        if (FCLogger.isObserable(uuid))
            FCLogger.addLog(TAG, "onRegisteredDeviceAsleep : " + uuid);
    }

    private void onDeviceUnregistered(String uuid) {
        DevLog.info(TAG, "onDeviceUnregistered : " + uuid);
    }

    private void onDeviceRegistered(String uuid) {
        DevLog.info(TAG, "onDeviceRegistered : " + uuid);
    }

    /**
     * synchronized locks this listener object, so overlapping discovery updates run one at a time.
     */
    IForeignDeviceDiscovery.DeviceDiscoveryListener discoveryListener = new IForeignDeviceDiscovery.DeviceDiscoveryListener() {
        @Override
        public synchronized void updated() {
            DevLog.info(TAG, "discoveryListener : updated");

            Set<String> registered = getRegisteredDeviceUpdated();

            // 1. 未登録に変わったものを処理

            removeUnregistered(registered);

            // 2. 新しく登録されたものを処理

            addNewRegistered(registered);

            // Stays empty in restricted mode, so every registered device not already offline is
            // then reported asleep.
            Set<String> foundNowOnline = new HashSet<String>();

            if (!DeviceEnvironment.isRestrictedMode()) {
                Set<ForeignDeviceRecord> onlineDevices = ForeignDeviceDetectionAssistant.instance().getOnlineDevices();

                // 3. 起動を見つけたものを処理

                for (ForeignDeviceRecord device : onlineDevices) {
                    final String uuid = device.getUuid();

                    foundNowOnline.add(uuid);

                    // Only an offline-to-online change wakes a device; removing the UUID keeps it
                    // from firing again on later updates while it stays online.
                    if (mRegisteredOfflineDevices.contains(uuid)) {
                        onRegisteredDeviceAwaked(device);
                        mRegisteredOfflineDevices.remove(uuid);
                    }
                }

            }

            // 4. 停止を見つけたものを処理

            for (String uuid : mRegisteredDevices) {
                // Example: registered {A, B}, offline {B}, nothing online: B is skipped as already
                // offline, while A is reported asleep and added to the offline set.
                if (mRegisteredOfflineDevices.contains(uuid) || foundNowOnline.contains(uuid))
                    continue;

                onRegisteredDeviceAsleep(uuid);
                mRegisteredOfflineDevices.add(uuid);
            }

        }
    };

    Set<String> mRegisteredDevices = new HashSet<String>();
    /**
     * Subset of mRegisteredDevices last seen offline: a UUID enters at start or when missed in an
     * update and leaves when seen online or unregistered.
     */
    Set<String> mRegisteredOfflineDevices = new HashSet<String>();

    final void removeUnregistered(Set<String> registered) {
        // Collected first and removed afterwards, since removing from mRegisteredDevices while
        // iterating it would throw ConcurrentModificationException.
        Set<String> shouldRemove = new HashSet<String>();

        for (String uuid : mRegisteredDevices) {
            if (!registered.contains(uuid))
                shouldRemove.add(uuid);
        }

        for (String uuid : shouldRemove) {
            onDeviceUnregistered(uuid);
            mRegisteredDevices.remove(uuid);
            mRegisteredOfflineDevices.remove(uuid);
        }

    }

    final void addNewRegistered(Set<String> registered) {
        for (String uuid : registered) {
            // A UUID added here is not in the offline set, so it is not woken in this same update;
            // step 4 adds it there if it is not online.
            if (!mRegisteredDevices.contains(uuid)) {
                onDeviceRegistered(uuid);
                mRegisteredDevices.add(uuid);
            }
        }
    }

}

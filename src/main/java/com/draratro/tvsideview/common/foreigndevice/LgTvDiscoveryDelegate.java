/*
 * Tracks network TVs reported by the connectsdk DiscoveryManager and exposes them through
 * IForeignDeviceDiscovery as ForeignDeviceRecord objects. The anonymous DiscoveryManagerListener
 * keeps mOnlineDevices current as devices appear or vanish, or when discovery fails. After each
 * change it pings the single registered DeviceDiscoveryListener, which then pulls data through
 * getOnlineDevices, isDeviceOnline or getDeviceInfo. initialize must run first, since only the
 * started manager feeds the set. release stops discovery but leaves the collected devices in
 * place.
 */
package com.draratro.tvsideview.common.foreigndevice;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DIALService;
import com.connectsdk.service.command.ServiceCommandError;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.util.Logger;

import java.util.HashSet;
import java.util.Set;

public class LgTvDiscoveryDelegate implements IForeignDeviceDiscovery {
    public static final String TAG = LgTvDiscoveryDelegate.class.getSimpleName();

    /**
     * Holds only devices that passed the connectable and UUID checks, at most one per IP address,
     * because every add goes through onDeviceAdded.
     */
    Set<ConnectableDevice> mOnlineDevices = new HashSet<ConnectableDevice>();

    /**
     * Single listener slot: registering replaces any earlier listener, and while it is null
     * changes are only logged.
     */
    IForeignDeviceDiscovery.DeviceDiscoveryListener mListener = null;

    /**
     * Guards the one-time manager setup in initialize; release never resets it, so a later
     * initialize only restarts discovery.
     */
    boolean mInitialized = false;

    DiscoveryManagerListener mDiscoveryListener = new DiscoveryManagerListener() {

        @Override
        public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
            Logger.error(TAG, "onDeviceAdded : " + device.getFriendlyName() + ", " + (device.isConnectable() ? "Connectable" : "NotConnectable")
                    + ", " + device.toString());
            if (FCLogger.isObserable(device.getId())) {
                FCLogger.addLog(TAG, "onDeviceAdded : " + device.getId() + ", " + (device.isConnectable() ? "Connectable" : "NotConnectable")
                        + " -> " + LgTvControlDelegate.info(device));
            }
            // Devices that cannot be connected or have no valid UUID are ignored entirely and
            // trigger no update.
            if (!(device.isConnectable() && FCUtils.isUuidValid(device.getId()))) {
                return;
            }

            // A device reported at an IP address already stored replaces the old entry rather than
            // sitting beside it. The break is required because continuing the for-each after
            // removing from the set would throw ConcurrentModificationException.
            for (ConnectableDevice d : mOnlineDevices) {
                if (d.getIpAddress().equals(device.getIpAddress())) {
                    mOnlineDevices.remove(d);
                    break;
                }
            }
            mOnlineDevices.add(device);
            notifyUpdate();
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            Logger.info(TAG, "onDeviceRemoved : " + device.getFriendlyName());
            if (FCLogger.isObserable(device.getId())) {
                FCLogger.addLog(TAG, "onDeviceRemoved : " + device.getId() + ", " + device.getFriendlyName());
            }
            // Notifies even when the device was not in the set, for example one filtered out on
            // add.
            mOnlineDevices.remove(device);
            notifyUpdate();
        }

        // Updates are ignored, so name or model changes show only after the device is added again.
        @Override
        public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
        }

        @Override
        public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            FCLogger.w(TAG, "onDiscoveryFailed : " + ServiceCommandError.getError(error.getCode()));
            // A failed discovery empties the whole set, so every device reads as offline until it
            // is reported again.
            mOnlineDevices.clear();
            notifyUpdate();
        }
    };

    @Override
    public void initialize(Context context) {

        // Registration, init, listener hookup and pairing level happen once per instance, while
        // start runs on every call.
        if (!mInitialized) {
            mInitialized = true;
            
            DIALService.registerApp("Levak");

            // Passing the application context keeps the manager from holding the caller's
            // Activity.
            DiscoveryManager.init(context.getApplicationContext());
            DiscoveryManager.getInstance().registerDefaultDeviceTypes();
            DiscoveryManager.getInstance().addListener(mDiscoveryListener);

            DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        }

        DiscoveryManager.getInstance().start();
    }

    @Override
    public void release() {
        DiscoveryManager.getInstance().stop();
    }

    @Override
    public void registerListener(DeviceDiscoveryListener listener) {
        mListener = listener;
    }

    @Override
    public void unregisterListener(DeviceDiscoveryListener listener) {
        // Clears the slot whatever listener is passed.
        mListener = null;
    }

    @Override
    public Set<ForeignDeviceRecord> getOnlineDevices() {

        // Builds fresh records on every call, so the returned set is separate from mOnlineDevices.
        Set<ForeignDeviceRecord> devices = new HashSet<ForeignDeviceRecord>();
        for (ConnectableDevice d : mOnlineDevices) {
            ForeignRecordBuilder builder = new ForeignRecordBuilder(d.getId());
            updateBuilder(builder, d);
            devices.add(builder.build());
        }
        return devices;
    }

    @Override
    public boolean isDeviceOnline(String deviceId) {

        // Linear scan comparing ids with equals.
        for (ConnectableDevice d : mOnlineDevices) {
            if (d.getId().equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ForeignDeviceRecord getDeviceInfo(String deviceId) {

        // Returns null when no stored device has the id, for example after a failed discovery
        // cleared the set.
        for (ConnectableDevice device : mOnlineDevices) {
            if (device.getId().equals(deviceId)) {
                ForeignRecordBuilder builder = new ForeignRecordBuilder(device.getId());
                updateBuilder(builder, device);
                return builder.build();
            }
        }
        return null;
    }

    // Device must be Connecable and UUID-ready to be pushed here
    private void updateBuilder(ForeignRecordBuilder builder, ConnectableDevice device) {

        String friendlyName = device.getFriendlyName();
        String modelName = device.getModelName();
        // Every record is typed DeviceType.LG_TV and also carries the ConnectableDevice object
        // itself.
        builder.deviceInfo(device.getId(), DeviceType.LG_TV, friendlyName, modelName, device);
    }

    /**
     * The callback carries no data; listeners re-read state through the query methods.
     */
    final void notifyUpdate() {
        if (mListener != null) {
            mListener.updated();
        } else {
            FCLogger.addLog(TAG, "notifyUpdate : no listener");
        }
    }

}

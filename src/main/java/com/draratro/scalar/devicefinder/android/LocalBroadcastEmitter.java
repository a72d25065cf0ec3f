package com.draratro.scalar.devicefinder.android;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.draratro.scalar.devicefinder.DeviceInfo;
import com.draratro.scalar.devicefinder.EventEmitter;

/**
 * The implementation of <code>EventEmitter</code> that sends local broadcast to all inner components.<br>
 * Defined action constants are following.<br>
 * <br>
 * If you find new device in neighbor network, this emitter sends intent have constant;<br>
 * <code>com.draratro.scalar.devicefinder.discovered</code> with extra constant;
 * <code>com.draratro.scalar.devicefinder.discovered.deviceinfo</code>.
 * <br>
 * If you cannot find online devices in neighbor network, this emitter sends intent have constant;<br>
 * <code>com.draratro.scalar.devicefinder.lost</code> with extra constant;
 * <code>com.draratro.scalar.devicefinder.lost.uuid</code>.
 * <br>
 * If the sending data via local IP address was failed. this emitter sends intent have constant;<br>
 * <code>com.draratro.scalar.devicefinder.sendfailure</code> with extra constant;
 * <code>com.draratro.scalar.devicefinder.failure.nif</code>.
 * 
 */
public class LocalBroadcastEmitter implements EventEmitter {

    /**
     * Local broadcasts stay within this app's process and are not delivered to other apps.
     */
    private final LocalBroadcastManager mBcManager;

    /**
     * @param bcManager - <code>LocalBroadcastManager</code> that sending local broadcast.
     */
    public LocalBroadcastEmitter(LocalBroadcastManager bcManager) {
        if (bcManager == null) {
            throw new IllegalArgumentException("null argument is not allowed.");
        }
        mBcManager = bcManager;
    }

    private void emit(Intent intent) {
        // LocalBroadcastManager delivers asynchronously on the main thread, so receivers run after
        // this call returns.
        mBcManager.sendBroadcast(intent);
    }

    @Override
    public void onDiscovered(DeviceInfo info) {
        final Intent intent = new Intent(IntentDefinitions.DEVICE_DISCOVERED_ACTION);
        // DeviceInfo is wrapped in PDeviceInfo so it can travel as a Parcelable extra; receivers
        // read it with getParcelableExtra.
        intent.putExtra(IntentDefinitions.EXTRA_DISCOVERED_DEVICE_INFO, new PDeviceInfo(info));
        emit(intent);
    }

    @Override
    public void onLost(String uuid) {
        final Intent intent = new Intent(IntentDefinitions.DEVICE_LOST_ACTION);
        // Only the uuid is sent, because the device entry has already been removed from the cache.
        intent.putExtra(IntentDefinitions.EXTRA_LOST_UUID, uuid);
        emit(intent);
    }

    @Override
    public void onFailedToSend(String nif) {
        final Intent intent = new Intent(IntentDefinitions.SEND_FAILURE_ACTION);
        // The value is the local address description of the interface that failed to send.
        intent.putExtra(IntentDefinitions.EXTRA_FAILED_NIF, nif);
        emit(intent);
    }

}

/*
 * Turns finder events into Intents whose actions and extra keys come from IntentDefinitions, then
 * broadcasts them. The useLocalBroadcast flag, fixed at construction, picks the channel:
 * LocalBroadcastManager delivers only inside this app's process, while Context.sendBroadcast goes
 * through the system to any matching receiver.
 */
package com.draratro.scalar.webapi.lib.devicefinder.android;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.draratro.scalar.webapi.lib.devicefinder.DeviceInfo;
import com.draratro.scalar.webapi.lib.devicefinder.EventEmitter;

/**
 * EventEmitter implementation class to support Android OS.
 */
class BroadcastEmitter implements EventEmitter {
    private final Context mContext;
    private final boolean mUseLocalBroadcast;

    BroadcastEmitter(Context context, boolean useLocalBroadcast) {
        if (context == null) {
            throw new IllegalArgumentException("null argument is not allowed.");
        }
        mContext = context;
        mUseLocalBroadcast = useLocalBroadcast;
    }

    /**
     * Receivers must be registered on the same channel this emitter was built with, or they never
     * see the intents.
     */
    private void emit(Intent intent) {
        if (mUseLocalBroadcast) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } else {
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void onDiscovered(DeviceInfo deviceInfo) {
        Intent intent = new Intent(IntentDefinitions.ACTION_DEVICE_DISCOVERED);
        // DeviceInfo is wrapped in PDeviceInfo because an Intent extra must be a type the Intent
        // can serialize.
        intent.putExtra(IntentDefinitions.EXTRA_DISCOVERED_DEVICE_INFO, new PDeviceInfo(deviceInfo));
        emit(intent);
    }

    @Override
    public void onLost(String uuid) {
        Intent intent = new Intent(IntentDefinitions.ACTION_DEVICE_LOST);
        intent.putExtra(IntentDefinitions.EXTRA_LOST_UUID, uuid);
        emit(intent);
    }

    @Override
    public void onFailedToSend(String nif) {
        Intent intent = new Intent(IntentDefinitions.ACTION_SEND_FAILURE);
        intent.putExtra(IntentDefinitions.EXTRA_FAILED_NIF, nif);
        emit(intent);
    }
}

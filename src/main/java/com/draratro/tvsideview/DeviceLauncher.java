package com.draratro.tvsideview;

import android.content.Context;

import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;

/**
 * Selects a registered device again from outside a device list, as the reconnect prompt does:
 * its connect sequence runs anew with the remote UI of the given context (device checks,
 * connection and, when the device asks for it, the PIN dialog). The sequence shows its own
 * errors, so the result is not passed on.
 */
public class DeviceLauncher {

    public static void selectDevice(Context context, DeviceRecord deviceRecord) {
        DeviceConnectSequence.startForRecord(context, deviceRecord, new DeviceConnectSequence.ConnectSequenceCallback() {
            @Override
            public void onResult(DeviceInitResult result) {
            }

            @Override
            public void onCancel() {
            }
        });
    }
}

/*
 * Chooses the input client for a device: the scalar client for non-demo dedicated scalar devices,
 * otherwise the async client when the remote flag is set, and otherwise null.
 */
package com.draratro.tvsideview.functions.remote.fullremote;

import android.content.Context;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class InputsClientFactory {

    public static InputsClient create(final Context context,final DeviceRecord record) {
        final InputsClient client;
        // Checked first, so a device that passes both tests gets ScalarInputsClient.
        if (InputsClient.isDedicatedScalar(record)) {
            client = new ScalarInputsClient(context);
        } else if (InputsClient.hasRemoteFlag(record)) {
            client = new AsyncInputsClient(context);
        } else {
            client = null;
        }
        return client;
    }
}

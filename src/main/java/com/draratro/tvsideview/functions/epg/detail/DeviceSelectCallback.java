/*
 * Receives the result of DeviceConnectSequence for a device chosen on the program detail page.
 * Only SUCCESS continues: a DEDICATED_XSRS record starts the remote app through
 * RemoteControlInitializer and hands off to a DeviceInitCallback, while every other client type
 * goes straight to the fragment's selectIrDevice with the stored uuid. Failures and cancellation
 * end the chain silently.
 */
package com.draratro.tvsideview.functions.epg.detail;

import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.ui.fragment.RemoteControlInitializer;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;

import app.remoteui.RemoteUiFactory;

public class DeviceSelectCallback implements DeviceConnectSequence.ConnectSequenceCallback {

    /**
     * Package-private so DeviceInitCallback can reach the fragment, record and uuid kept here.
     */
    final FunctionClickListener clickListener;

    final DeviceRecord record;

    final String uuid;

    public DeviceSelectCallback(FunctionClickListener clickListener, DeviceRecord record, String uuid) {
        this.clickListener = clickListener;
        this.record = record;
        this.uuid = uuid;
    }

    @Override
    public void onCancel() {
        // Nothing to do when the connection is cancelled.
    }

    @Override
    public void onResult(DeviceInitResult result) {
        if (result == DeviceInitResult.SUCCESS) {
            ClientType type = record.getClientType();
            if (type == ClientType.DEDICATED_XSRS) {
                DeviceInitCallback callback = new DeviceInitCallback(this);
                // The remote app is started for record.getUuid(); the uuid field is kept for the
                // later tune.
                RemoteControlInitializer.startWithPlayingTitle(clickListener.fragment
                        .getInitActivity(), RemoteUiFactory.create(clickListener.fragment.getRemoteUiActivity()),
                        record.getUuid(), true, null, callback);
            }
            else {
                clickListener.fragment.selectIrDevice(uuid);
            }
        }
    }
}

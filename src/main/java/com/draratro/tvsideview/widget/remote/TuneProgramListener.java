/*
 * Waits for the connect sequence and, on success, asks the model to tune using the uuid, channel
 * number, channel id and signal captured at construction; a failure or a cancel records ERROR or
 * CANCEL and finishes the model at once.
 */
package com.draratro.tvsideview.widget.remote;

import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;

/**
 * TUNE_PROGRAM: once the device is connected, it is tuned to the channel this listener holds.
 */
public class TuneProgramListener implements DeviceConnectSequence.ConnectSequenceCallback {

    public final RemoteWidgetContextModel model;
    /**
     * The device uuid for the tune call, held here rather than read from the model.
     */
    public final String uuid;
    public final String channelNumber;
    public final String channelId;
    public final String signal;

    public TuneProgramListener(RemoteWidgetContextModel model, String uuid, String channelNumber, String channelId, String signal) {
        this.model = model;
        this.uuid = uuid;
        this.channelNumber = channelNumber;
        this.channelId = channelId;
        this.signal = signal;
    }

    @Override
    public void onResult(DeviceInitResult result) {
        if (result == DeviceInitResult.SUCCESS) {
            // This branch sets no result and does not call callFinish, unlike the failure and
            // cancel branches.
            RemoteWidgetContextModel.callTuneChannel(model, uuid, channelNumber, channelId, signal);
        } else {
            RemoteWidgetContextModel.setResult(model, RemoteWidgetContextModel.Result.ERROR);
            RemoteWidgetContextModel.callFinish(model);
        }
    }

    @Override
    public void onCancel() {
        RemoteWidgetContextModel.setResult(model, RemoteWidgetContextModel.Result.CANCEL);
        RemoteWidgetContextModel.callFinish(model);
    }
}

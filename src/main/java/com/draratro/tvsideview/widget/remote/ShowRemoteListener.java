/*
 * Handles the end of the connect sequence for the remote-opening action: it records SUCCESS, ERROR
 * or CANCEL on the model and calls the model's finish step last on every path, so each outcome
 * ends the action.
 */
package com.draratro.tvsideview.widget.remote;

import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;

/**
 * SHOW_REMOTE: once the device is connected, the remote screen opens for it.
 */
public class ShowRemoteListener implements DeviceConnectSequence.ConnectSequenceCallback {

    public final RemoteWidgetContextModel model;

    public ShowRemoteListener(RemoteWidgetContextModel model) {
        this.model = model;
    }

    @Override
    public void onResult(DeviceInitResult result) {
        // Only SUCCESS opens the remote; every other init result counts as ERROR.
        if (result == DeviceInitResult.SUCCESS) {
            RemoteWidgetContextModel.setResult(model, RemoteWidgetContextModel.Result.SUCCESS);
            // The result is set before startRemote, which uses the model's context and the uuid it
            // holds.
            RemoteManager.getRemoteManager(RemoteWidgetContextModel.getContext(model))
                    .startRemote(RemoteWidgetContextModel.getContext(model), RemoteWidgetContextModel.getUuid(model));
        } else {
            RemoteWidgetContextModel.setResult(model, RemoteWidgetContextModel.Result.ERROR);
        }
        RemoteWidgetContextModel.callFinish(model);
    }

    @Override
    public void onCancel() {
        RemoteWidgetContextModel.setResult(model, RemoteWidgetContextModel.Result.CANCEL);
        RemoteWidgetContextModel.callFinish(model);
    }
}

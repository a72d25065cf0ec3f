/*
 * Maps the connect sequence's outcome straight onto the model and ends the action; nothing further
 * happens after a successful connection.
 */
package com.draratro.tvsideview.widget.remote;

import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;

/**
 * START_SEQUENCE: the connect sequence to the device is the whole action; its outcome is the
 * model's result.
 */
public class StartSequenceListener implements DeviceConnectSequence.ConnectSequenceCallback {

    public final RemoteWidgetContextModel model;

    public StartSequenceListener(RemoteWidgetContextModel model) {
        this.model = model;
    }

    @Override
    public void onResult(DeviceInitResult result) {
        // Any init result other than SUCCESS becomes ERROR, so the model ends with one of three
        // results: SUCCESS, ERROR or, from onCancel, CANCEL.
        RemoteWidgetContextModel.setResult(model, result == DeviceInitResult.SUCCESS
                ? RemoteWidgetContextModel.Result.SUCCESS : RemoteWidgetContextModel.Result.ERROR);
        RemoteWidgetContextModel.callFinish(model);
    }

    @Override
    public void onCancel() {
        RemoteWidgetContextModel.setResult(model, RemoteWidgetContextModel.Result.CANCEL);
        RemoteWidgetContextModel.callFinish(model);
    }
}

/*
 * Receives the device's reply to a widget tune and records it on the model: a SOAP status maps to
 * SUCCESS or ERROR, while the scalar client and infrared callbacks only ever record ERROR. None of
 * the callbacks calls the model's finish step.
 */
package com.draratro.tvsideview.widget.remote;

import android.content.Context;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.infrared.IrStatusCode;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.ircc.IrccResultListener;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.tuning.DeviceCallback;
import com.draratro.tvsideview.common.util.Logger;

/**
 * The outcome of a widget tune: a failure reported by the device marks the model's result as
 * ERROR.
 */
public class TuneResultListener implements DeviceCallback {

    public final RemoteWidgetContextModel model;

    public TuneResultListener(RemoteWidgetContextModel model) {
        this.model = model;
    }

    @Override
    public void onScalarClient(int status, ScalarClient client) {
        // Every call here is treated as a failure whatever the status value; the status only goes
        // into the warning.
        Logger.warn(RemoteWidgetContextModel.getTag(), "tune failed, scalar status " + status);
        RemoteWidgetContextModel.setResult(model, RemoteWidgetContextModel.Result.ERROR);
    }

    @Override
    public void onStatus(SoapStatus status, DeviceRecord deviceRecord) {
        RemoteWidgetContextModel.setResult(model, status == SoapStatus.SUCCESS
                ? RemoteWidgetContextModel.Result.SUCCESS : RemoteWidgetContextModel.Result.ERROR);
    }

    @Override
    public IrccResultListener createIrccCommand(IrccController irccController) {
        // Supplies no IRCC command listener to the caller.
        return null;
    }

    @Override
    public void onInfraredError(IrStatusCode status, Context context) {
        RemoteWidgetContextModel.setResult(model, RemoteWidgetContextModel.Result.ERROR);
    }

    @Override
    public void onFinished() {
    }
}

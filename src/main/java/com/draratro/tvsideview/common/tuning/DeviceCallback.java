/*
 * Callback contract for a device operation. It receives a Scalar client with a status, a SOAP
 * status tied to a DeviceRecord, infrared errors with a Context, and completion, and it supplies
 * an IrccResultListener for a given IrccController.
 */
package com.draratro.tvsideview.common.tuning;

import android.content.Context;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.infrared.IrStatusCode;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.ircc.IrccResultListener;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.soap.SoapStatus;

public interface DeviceCallback {
    void onScalarClient(int status, ScalarClient mScalarClient);

    void onStatus(SoapStatus status, DeviceRecord deviceRecord);

    IrccResultListener createIrccCommand(IrccController irccController);

    void onInfraredError(IrStatusCode status, Context context);

    void onFinished();
}

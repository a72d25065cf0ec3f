/*
 * Receives a tune outcome on the given handler: code 0 stores the last device and reports success
 * to the owner's fragment, and any other code goes to a RadioTuner helper with true.
 */
package com.draratro.tvsideview.functions.fmtuner;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.draratro.tvsideview.common.util.Logger;

class TuneResultReceiver extends ResultReceiver {

    final ConnectionStateReceiver owner;

    TuneResultReceiver(ConnectionStateReceiver r, Handler handler) {
        super(handler);
        owner = r;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        switch (resultCode) {
            case 0:
                // tuned successfully
                Logger.debug(RadioTuner.TAG, "4. Store last device");
                owner.fragment.storeLastDevice();
                owner.fragment.onTuneSuccess();
                break;
            default:
                Logger.debug(RadioTuner.TAG, "failed to tune.");
                RadioTuner.access$6100(owner.fragment, true);
                break;
        }

        // The owner's dialog is dismissed after both success and failure.
        owner.dialog.dismiss();
    }
}

/*
 * Finishes the chain started when a DEDICATED_XSRS device is picked on the program detail page,
 * taking the outcome of RemoteControlInitializer and reading the fragment, device record and uuid
 * through the DeviceSelectCallback that created it. A failed result becomes a short toast built
 * from the result and the record; a successful one with a DEDICATED_XSRS record tunes the airing
 * through the fragment's tuneWithXsrs.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.widget.Toast;

import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.ui.fragment.RemoteControlInitializer;
import com.draratro.tvsideview.util.ToastUtil;

import pinentry.DeviceErrorMessages;

public class DeviceInitCallback implements RemoteControlInitializer.FinishListener {

    private final DeviceSelectCallback selectCallback;

    public DeviceInitCallback(DeviceSelectCallback deviceSelectCallback) {
        selectCallback = deviceSelectCallback;
    }

    @Override
    public void onCancelled() {
        // Nothing to do when the remote app startup is cancelled.
    }

    @Override
    public void onFinished(DeviceInitResult result, String targetSerial) {
        // Any result other than SUCCESS ends the chain here, so no tuning is attempted.
        if (result != DeviceInitResult.SUCCESS) {
            ToastUtil.showToast(selectCallback.clickListener.fragment.getInitErrorActivity(),
                    DeviceErrorMessages.getInitErrorMessage(selectCallback.clickListener.fragment.getInitErrorMessageActivity(),
                            result, selectCallback.record),
                    Toast.LENGTH_SHORT);
            return;
        }

        if (selectCallback.record.getClientType() == ClientType.DEDICATED_XSRS) {
            selectCallback.clickListener.fragment.tuneWithXsrs(selectCallback.uuid);
        }
    }
}

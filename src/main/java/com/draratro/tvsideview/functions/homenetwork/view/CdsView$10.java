/*
 * Receives the result of a playback request and updates the UI. Code 0 stores the list's device as
 * the last device and notifies the optional play listener; any other code shows a cancellable
 * cannot-play alert. Both paths re-enable the list view and dismiss the progress dialog, and
 * resultData is ignored.
 */
package com.draratro.tvsideview.functions.homenetwork.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.DeviceStore;

class CdsView$10 extends ResultReceiver {

    final CdsListController cdsList;
    final FragmentActivity activity;
    final ListView listView;
    final ProgressDialog progressDialog;

    CdsView$10(CdsListController list, Handler handler, FragmentActivity fragmentActivity, ListView view, ProgressDialog dialog)
    {
        // With a non-null handler, ResultReceiver delivers onReceiveResult on that handler's
        // thread, which is where the dialogs and the list are touched.
        super(handler);
        cdsList = list;
        activity = fragmentActivity;
        listView = view;
        progressDialog = dialog;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        switch (resultCode) {
            case 0:
                Logger.debug("[CdsList] ", "Store last device");
                new DeviceStore(activity).storeLastDevice(cdsList.device);
                if (cdsList.playListener != null) {
                    cdsList.playListener.onPlayStarted();
                }
                break;
            default:
                {
                    Logger.debug("[CdsList] ", "failed to play.");
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).setMessage(R.string.IDMR_CAUTION_CANNOT_PLAYBACK)
                            .setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null).setCancelable(true).create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                    break;
                }
        }
        // Runs after either branch, so the list is unlocked and the progress dialog closed
        // whatever the result.
        listView.setEnabled(true);
        progressDialog.dismiss();
    }
}

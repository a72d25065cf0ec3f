/*
 * Removes a recorder registration from the ChanToru service for either an unregister or a
 * re-register flow; the two flows differ only in their progress text. start shows a cancelable
 * progress dialog before the base start, and onReady sends the unregister request only while that
 * dialog is still up. On success the local device record is removed and the caller is told. Each
 * notification clears the callback, so the caller hears at most one of success, cancel or finish.
 */
package com.draratro.tvsideview.ui.sequence.chantoru;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.phone.R;

import app.tvside.core.common.chantoru.util.ChanToruUtils;
import app.tvside.core.common.log.DebugLog;
import app.tvside.core.ui.sequence.chantoru.UnregisterRequestCallback;

public class UnregistrationSequence extends UIBaseChanToruSequence {

    public static final String TAG = UnregistrationSequence.class.getSimpleName();

    public enum SequenceType {

        Unregister,

        ReRegister
    }

    public interface UnregistrationCallback {

        void onSuccess();

        void onCancelled();

        void onFinished();
    }

    public UnregistrationCallback callback;
    public SequenceType sequenceType;

    public UnregistrationSequence(Activity activity, DeviceRecord d, UnregistrationCallback cb, SequenceType type) {
        super(activity, d);
        this.callback = cb;
        this.sequenceType = type;
    }

    public static String getTag() {
        return TAG;
    }

    // Used by the request callback to report success.
    public static void notifySuccess(UnregistrationSequence sequence) {
        sequence.sendSuccess();
    }

    public static void unregister(Activity activity, DeviceRecord d, UnregistrationCallback cb) {
        UnregistrationSequence unregister = new UnregistrationSequence(activity, d, cb, SequenceType.Unregister);
        unregister.checkNetworkAndLogin();
    }

    public static void reRegister(Activity activity, DeviceRecord d, UnregistrationCallback cb) {
        UnregistrationSequence reRegister = new UnregistrationSequence(activity, d, cb, SequenceType.ReRegister);
        reRegister.checkNetworkAndLogin();
    }

    @Override
    public void onReady() {
        // If the user cancelled, the dialog is gone and the request is never sent.
        if (isProgressShowing()) {
            executeRequest();
        }
    }

    @Override
    public void start() {
        // The dialog is shown before the base start so that onReady can find it showing.
        showProgress();
        super.start();
    }

    private void executeRequest() {
        this.chanToruApi.unregister(this.deviceRecord, new UnregisterRequestCallback(this));
    }

    private void showProgress() {
        this.progressDialog = new ProgressDialog(this.activity);
        String progressText = "";
        switch (this.sequenceType) {
            case Unregister:
                progressText = this.activity.getString(R.string.IDMR_TEXT_MSG_UNREGISTERING);
                break;
            case ReRegister:
                progressText = this.activity.getString(R.string.IDMR_TEXT_REGISTERING);
                break;
        }
        this.progressDialog.setMessage(progressText);
        // Touches outside the dialog are ignored, but the back key cancels it. Cancelling
        // dismisses the progress through cancel, then reports onCancelled.
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                UnregistrationSequence.this.cancel();
                UnregistrationSequence.this.sendCancel();
            }
        }
        );
        this.progressDialog.show();
    }

    private void sendSuccess() {
        DebugLog.debug(TAG, "sendSuccess()");
        // The local record is removed before the caller is notified.
        ChanToruUtils.removeDevice(this.activity, this.deviceRecord);
        if (this.callback != null) {
            this.callback.onSuccess();
            this.callback = null;
        }
    }

    @Override
    public void sendCancel() {
        DebugLog.debug(TAG, "sendCancel()");
        if (this.callback != null) {
            this.callback.onCancelled();
            this.callback = null;
        }
    }

    @Override
    public void showGeneralError() {
        showErrorRes(R.string.IDMR_TEXT_ERRMSG_UNREGIST_REMOTE_TIMER);
    }

    @Override
    public void showMaintenanceError() {
        // Maintenance is shown as a toast, which ends the sequence at once, with the base class's
        // maintenanceDate formatted into the text.
        showToast(this.activity.getString(R.string.IDMR_TEXT_ERRMSG_SERVER_MAINTENANCE_DATE, new Object[] {
            this.maintenanceDate
        }));
    }

    @Override
    public void finishWithError() {
        if (this.callback != null) {
            this.callback.onFinished();
            this.callback = null;
        }
    }
}

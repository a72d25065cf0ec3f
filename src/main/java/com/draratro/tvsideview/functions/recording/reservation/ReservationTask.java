package com.draratro.tvsideview.functions.recording.reservation;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressHelper;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.util.dialog.MessageDialogFragment;

/**
 * Base of the reservation tasks sent to a recorder: holds the activity, the device and the
 * reservation, shows the progress dialog and the result messages, and reports the end once through
 * its Callback. A message closes the task with the success flag it was shown with.
 */
public abstract class ReservationTask {

    public interface Callback {
        void onResult(boolean success);
    }

    public final FragmentActivity activity;
    public final DeviceRecord deviceRecord;
    public final ReservationData reservationData;
    public final DeviceConnectionManager remoteAccess;
    public final Callback callback;
    public final ProgressHelper progressHelper;

    public ReservationTask(FragmentActivity activity, DeviceRecord deviceRecord, ReservationData reservationData, Callback callback) {
        this.activity = activity;
        this.deviceRecord = deviceRecord;
        this.reservationData = reservationData;
        this.callback = callback;
        this.remoteAccess = ((TvSideView) activity.getApplicationContext()).getDeviceConnectionManager();
        this.progressHelper = new ProgressHelper(activity);
    }

    public void showProgress() {
        progressHelper.show(R.string.IDMR_TEXT_MSG_PLEASE_WAIT);
    }

    public void hideProgress() {
        progressHelper.dismissDialog();
    }

    /**
     * Ends the task. The callback hears the result only when notify is set; a flow the user
     * cancelled ends without it.
     */
    public void finish(boolean success, boolean notify) {
        if (notify && callback != null) {
            callback.onResult(success);
        }
    }

    public void showMessage(String message, boolean success) {
        showDialog(message, null, success);
    }

    public void showError(String message, boolean success) {
        showDialog(message, null, success);
    }

    public void showErrorWithLink(String message, String helpLink, boolean success) {
        showDialog(message, helpLink, success);
    }

    public void showMessageResource(int messageId, boolean success) {
        showDialog(activity.getString(messageId), null, success);
    }

    public void showWarningResource(int messageId, boolean success) {
        showDialog(activity.getString(messageId), null, success);
    }

    /**
     * The task finishes when the dialog is closed, whichever way.
     */
    public final void showDialog(String message, String helpLink, final boolean success) {
        if (activity == null || activity.isFinishing()) {
            finish(success, true);
            return;
        }
        MessageDialogFragment.showTextWithHelpLink(activity, message, R.string.OK, -1, helpLink,
                new MessageDialogFragment.ButtonListener() {
                    @Override
                    public void onPositive() {
                        finish(success, true);
                    }

                    @Override
                    public void onNegative() {
                        finish(success, true);
                    }

                    @Override
                    public void onNeutral() {
                        finish(success, true);
                    }

                    @Override
                    public void onCancel() {
                        finish(success, true);
                    }
                }, false);
    }
}

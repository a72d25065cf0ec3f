/*
 * Implements the remote UI notification contract without drawing any UI. Dialog requests that
 * carry a callback are answered at once with a fixed choice: the confirm and device dialogs report
 * Dialog_POSITIVE at index 0, and the dismissible dialog reports Dialog_DISMISS. The other calls
 * return without calling back. Work is handed to the main thread through a Handler created in the
 * constructor, so construction must happen before postToMainThread is used.
 */
package com.draratro.tvsideview.widget.remote.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.ArrayAdapter;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.ui.sequence.SelectDeviceSequence;

public class HandlerRemoteUiNotifications implements RemoteUiNotificationsInterface {
    public static final String TAG = "a";
    public Handler handler;
    public Context context;

    public HandlerRemoteUiNotifications(Context activity) {
        context = activity;

        // Binding the Handler to the context's main looper means every runnable posted later runs
        // on the UI thread, whichever thread calls postToMainThread.
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void showMessage(final String msg) {

    }

    @Override
    public void showError(final String msg) {

    }

    @Override
    public void showNotice(final String msg) {

    }

    @Override
    public void clearNotices() {

    }

    @Override
    public void hideError() {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showConfirmDialog(RemoteUiNotificationsResponseInterface callback, String title,
                                  String message, String positiveLabel, String negativeLabel, final boolean btnCancel) {

        // Answers synchronously on the caller's thread with a positive result at index 0, so the
        // caller proceeds as if the user accepted. The title, labels and btnCancel have no effect,
        // and a null callback throws a NullPointerException here.
        callback.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_POSITIVE, 0);
    }

    @Override
    public void showInputDialog(final RemoteUiNotificationsResponseInterface callback,
                                final String key) {

    }

    @Override
    public void hideInputDialog() {

    }

    @Override
    public void showDismissibleDialog(RemoteUiNotificationsResponseInterface callback, String message) {
        // Reports the dialog as dismissed immediately, before this method returns.
        callback.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_DISMISS, 0);
    }

    @Override
    public void showDeviceDialog(RemoteUiNotificationsResponseInterface callback, String title, String message, String positiveLabel, String negativeLabel, boolean btnCancel, String editDevice, String removeDevice, DeviceRecord record) {
        // Like the confirm dialog, this accepts at index 0 and ignores the edit and remove labels
        // and the DeviceRecord.
        callback.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_POSITIVE, 0);
    }

    @Override
    public void showListDialog(final RemoteUiNotificationsResponseInterface callback,
                               final String key) {

    }

    @Override
    public void showInfoDialog(RemoteUiNotificationsResponseInterface callback) {

    }

    @Override
    public void hideListDialog() {

    }

    @Override
    public void showDeviceList(RemoteUiNotificationsResponseInterface callback, String title, String message, String positiveLabel, ArrayAdapter<SelectDeviceSequence.DeviceItem> adapter) {

    }

    @Override
    public void showNumberInput(final RemoteUiNotificationsResponseInterface callback, String channelMain, int channelNumStart, int channelNumEnd, int channelNumMain, boolean participatingChannelSelection) {

    }

    @Override
    public void dismissDialogs() {

    }

    @Override
    public void postToMainThread(java.lang.Runnable runnable) {
        // Only enqueues the runnable; it runs later on the main looper, never before this call
        // returns.
        handler.post(runnable);
    }

    /**
     * Ignores the loading flag and keeps no state.
     */
    @Override
    public void setLoading(boolean isLoading) {

    }

}

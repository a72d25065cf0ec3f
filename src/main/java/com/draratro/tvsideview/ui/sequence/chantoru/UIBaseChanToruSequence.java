/*
 * Adds the shared UI layer for recorder sequences: a progress dialog that gates results, and error
 * reporting keyed by errorType. Responses and cancellations reach the base class only while the
 * progress dialog is showing, so once it is dismissed, later results are dropped. showError picks
 * a dialog, toast or help dialog for the current errorType, and the message and help dialogs end
 * the sequence through the subclass's finishWithError when dismissed. checkNetworkAndLogin is the
 * entry point: it checks the network, then the login, then calls start.
 */
package com.draratro.tvsideview.ui.sequence.chantoru;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.phone.R;

import app.tvside.core.common.chantoru.ChanToruResponse;
import app.tvside.core.ui.sequence.chantoru.BaseRecorderSequence;
import app.tvside.core.ui.sequence.chantoru.UnregisteredRecorderDialog;
import app.tvside.core.widget.ToastHelper;
import app.tvside.core.widget.dialog.HelpDialogBuilder;

public abstract class UIBaseChanToruSequence extends BaseRecorderSequence {

    public enum ErrorType {

        General,

        Network,

        Maintenance,

        DeviceMaxAccountLimitReached,

        AccountMaxDeviceLimitReached,

        CannotConnectToRecorder,

        DeviceLimitInTVSideViewReached,

        DeviceRecorderLimitInTVSideViewReached,

        UnRegisteredRecorder
    }

    public ProgressDialog progressDialog;
    /**
     * Starts as General and is set before showError runs, e.g. to Network by checkNetworkAndLogin
     * or to Maintenance by onMaintenance.
     */
    public ErrorType errorType = ErrorType.General;

    public UIBaseChanToruSequence(Activity activity, DeviceRecord d) {
        super(activity, d);
    }

    @Override
    public final void onResponse(ChanToruResponse response) {
        // A response that arrives after the dialog was dismissed, for example by cancel, is
        // dropped.
        if (isProgressShowing()) {
            dismissProgress();
            super.onResponse(response);
        }
    }

    @Override
    public final void onLoginSuccess() {
        super.onLoginSuccess();
    }

    @Override
    public final void onLoginFailure() {
        super.onLoginFailure();
    }

    @Override
    public final void cancel() {
        dismissProgress();
        super.cancel();
    }

    @Override
    public void showError() {
        // General and Maintenance messages come from the subclass, and the remaining cases are
        // fixed here.
        switch (errorType) {
            case General:
                showGeneralError();
                break;
            case Maintenance:
                showMaintenanceError();
                break;
            case DeviceMaxAccountLimitReached:
                showRecorderLimitError();
                break;
            case AccountMaxDeviceLimitReached:
                showAccountLimitError();
                break;
            case Network:
                handleNetworkError();
                break;
            case CannotConnectToRecorder:
                showConnectRetryError();
                break;
            case DeviceLimitInTVSideViewReached:
                showDeviceLimitError();
                break;
            case DeviceRecorderLimitInTVSideViewReached:
                showRecorderDeviceLimitError();
                break;
            case UnRegisteredRecorder:
                showUnregisteredRecorderError();
                break;
            default:
                break;
        }
    }

    private void showRecorderLimitError() {
        showErrorRes(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_TIMER_LIMIT_ON_RECORDER);
    }

    private void showAccountLimitError() {
        showErrorRes(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_TIMER_LIMIT_ON_SERVER);
    }

    private void showConnectRetryError() {
        showHelpDialog(activity.getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RETRY, deviceRecord.getDisplayName()), HelpLinkAddress.RecorderTimerRecHelpUrlType.GENERAL);
    }

    public void showErrorRes(int resId) {
        showMessageDialog(activity.getString(resId));
    }

    public void showErrorResMessage(int resId) {
        showToast(activity.getString(resId));
    }

    public void showHelpDialog(CharSequence msg, final HelpLinkAddress.RecorderTimerRecHelpUrlType type) {
        HelpDialogBuilder builder = new HelpDialogBuilder(activity);
        builder.setMessageWithLink(msg, HelpLinkAddress.getUrl(type));
        // A null button listener still dismisses the dialog, so pressing OK, or dismissing the
        // dialog any other way, runs finishWithError.
        AlertDialog warnDlg = builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null).create();
        warnDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                UIBaseChanToruSequence.this.finishWithError();
            }
        }
        );
        warnDlg.show();
    }

    public void showToast(CharSequence msg) {
        // Unlike the dialogs, a toast does not wait for the user: the sequence ends right after it
        // is shown.
        ToastHelper.show(this.activity, msg, 0);
        finishWithError();
    }

    @Override
    public void onMaintenance(String response) {
        // Recorded before the base call so that a later showError picks the maintenance message.
        errorType = ErrorType.Maintenance;
        super.onMaintenance(response);
    }

    private void handleNetworkError() {
        // Network errors show no dialog here; the sequence ends right after onNetworkError.
        onNetworkError();
        finishWithError();
    }

    private void showDeviceLimitError() {
        showMessageDialog(activity.getString(R.string.IDMR_TEXT_ERRMSG_REGIST_ALL_DEVICE_LIMIT, new Object[] {
            Integer.valueOf(30)
        }));
    }

    private void showRecorderDeviceLimitError() {
        showMessageDialog(activity.getString(R.string.IDMR_TEXT_ERRMSG_REGIST_RECORDER_DEVICE_LIMIT, new Object[] {
            Integer.valueOf(6)
        }));
    }

    private void showUnregisteredRecorderError() {
        new UnregisteredRecorderDialog(activity, deviceRecord, null).show();
    }

    private void showMessageDialog(CharSequence msg) {
        AlertDialog warnDlg = new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null).create();
        warnDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                UIBaseChanToruSequence.this.finishWithError();
            }
        }
        );
        warnDlg.show();
    }

    @Override
    public final void onRequestCancelled() {
        // Forwarded only while the progress dialog is showing, the same gating onResponse uses.
        if (isProgressShowing()) {
            dismissProgress();
            super.onRequestCancelled();
        }
    }

    public final void dismissProgress() {
        // Does nothing while the activity is finishing or the dialog is hidden. Otherwise it
        // dismisses the dialog and clears the field, so isProgressShowing returns false
        // afterwards.
        if (!activity.isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public final void checkNetworkAndLogin() {
        // Order matters: with no network it reports a Network error, and when logged out it starts
        // a login instead; start runs only when both checks pass.
        if (!isNetworkAvailable()) {
            errorType = ErrorType.Network;
            showError();
        } else if (!accountManager.isLoggedIn()) {
            login(true);
        } else {
            start();
        }
    }

    /**
     * Called when the sequence ends on an error; subclasses notify their caller here.
     */
    public abstract void finishWithError();

    public abstract void showGeneralError();

    public abstract void showMaintenanceError();
}

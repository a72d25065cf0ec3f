/*
 * Runs the dialog flows that check and change a nasne's remote-access related settings from an
 * activity, and reports the outcome through a Callback2 that may be null. The registration flow
 * checks the server version, then whether HDD power saving is on, and if it is, asks to turn it
 * off before handing over to PlayerSetupSequence. In that flow a forbidden reply at any network
 * step shows a re-pairing prompt that restarts from the version check. The storage-check flow
 * reads the mobile bitrate setting and lets the user keep it or switch it. Each network call runs
 * in an AsyncTask behind a non-cancelable progress dialog that is dismissed before the next step,
 * and each prompt dialog that fails to show with a bad window token ends the flow as an error.
 */
package com.draratro.tvsideview.ui.sequence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialog2;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.device.nasne.NasneClient;
import com.draratro.tvsideview.common.device.nasne.NasneStatus;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.util.IntentUtils;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.util.ThreadPoolExecutorWrapper;

/**
 * リモートアクセスの設定をする Sequence。
 */
public class RemoteAccessSequence {

    private static final String TAG = "e";

    /**
     * Callback インターフェース。
     */
    public interface Callback2 {

        /**
         * 設定確認途中でキャンセルされた場合に呼び出されます。
         */
        void onCancel();

        /**
         * 設定が正常に完了した場合に呼び出されます。
         */
        void onSuccess();

        /**
         * 設定確認に失敗した場合に呼び出されます。
         */
        void onError();

        // ターゲットの Activity から出た場合に呼び出されます。
        void onPause();
    }

    /**
     * Receiver of the sequence outcome; it may be null, so every notify method and the direct
     * onSuccess call in runStorageMount check it first.
     */
    private final Callback2 callback;

    private final FragmentActivity activity;

    /**
     * Device whose server URL and MAC address build a fresh NasneClient for each network step.
     */
    private final DeviceRecord record;

    /**
     * Private: instances are made only by the two static start methods, and each of them starts
     * its flow at once.
     */
    private RemoteAccessSequence(FragmentActivity activity, DeviceRecord record, Callback2 callback) {

        this.activity = activity;
        this.record   = record;
        this.callback = callback;
    }

    /**
     * Starts the registration flow; the instance is not returned and stays reachable only through
     * its own dialogs and tasks.
     */
    public static void startRegistration(
            FragmentActivity activity, DeviceRecord record, Callback2 callback
    ) {

        new RemoteAccessSequence(activity, record, callback).runRegistrationCheck();
    }

    /**
     * Starts the mobile bitrate flow, which first requires the device to be registered and to have
     * a server URL.
     */
    public static void startStorageCheck(
            FragmentActivity activity, DeviceRecord record, Callback2 callback
    ) {

        new RemoteAccessSequence(activity, record, callback).runStorageCheck();
    }

    /**
     * Shows the permit/prohibit choice for the current mobile bitrate value read by
     * runStorageCheck; tapping a row either confirms the current value or writes the other one.
     */
    private void showChoiceDialog(final int choice) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.IDMR_TEXT_TITLE_HELP_MENU);

        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_storage_select, null);
        TextView  msg        = (TextView)       layout.findViewById(R.id.storage_select_description);
        msg.setText(R.string.IDMR_TEXT_DMS_NET_MOBILE_FOLLOWING_RESTRICTIONS_APPLY_SWITCH_TO_MOBILE_NETWORK_SETTING_Q2);

        TextView sectionHeader = (TextView) ((RelativeLayout) layout.findViewById(R.id.remote_access_sequence_id1)).findViewById(R.id.remote_access_sequence_id2);
        sectionHeader.setText(R.string.remote_access_section);

        final RelativeLayout permitRow = (RelativeLayout) layout.findViewById(R.id.storage_select_mobile_network);
        TextView       rowHeader = (TextView)       permitRow.findViewById(R.id.storage_select_dialog_row_header);
        rowHeader.setText(R.string.IDMR_TEXT_DMS_NET_MOBILE_PERMIT_START_MOBILE_SYNC);
        final RadioButton rowCheck1 = (RadioButton) permitRow.findViewById(R.id.storage_select_dialog_row_check);

        final RelativeLayout prohibitRow = (RelativeLayout) layout.findViewById(R.id.storage_select_mobile_network_disabled);
        rowHeader = (TextView)       prohibitRow.findViewById(R.id.storage_select_dialog_row_header);
        rowHeader.setText(R.string.IDMR_TEXT_DMS_NET_MOBILE_PROHIBIT_START_MOBILE_SYNC);
        final RadioButton rowCheck2 = (RadioButton) prohibitRow.findViewById(R.id.storage_select_dialog_row_check);

        // Only 0 pre-selects the permit row; any other value, for example 2, pre-selects prohibit.
        if (choice == 0) {
            rowCheck1.setChecked(true);
        } else {
            rowCheck2.setChecked(true);
        }

        builder.setView(layout).setInverseBackgroundForced(true);
        builder.setNegativeButton(
                R.string.IDMR_TEXT_COMMON_BUTTON_CANCEL, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        RemoteAccessSequence.this.notifyCancel();
                    }
                }
        );

        // Created before the row listeners are attached so that they can capture this dialog and
        // dismiss it themselves.
        final AlertDialog dialog = builder.create();

        permitRow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Choosing the value already set succeeds without a network call; otherwise
                // registerChoice writes 0 and reports its result later.
                if (choice == 0) {
                    RemoteAccessSequence.this.notifySuccess();
                } else {
                    RemoteAccessSequence.this.registerChoice(0);
                }
                dialog.dismiss();
            }
        });

        prohibitRow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // With a current value of 2, the prohibit radio is pre-checked, yet 2 != 1, so
                // tapping that row still writes 1 through registerChoice.
                if (choice == 1) {
                    RemoteAccessSequence.this.notifySuccess();
                } else {
                    RemoteAccessSequence.this.registerChoice(1);
                }
                dialog.dismiss();
            }
        });

        // show() throws BadTokenException when the activity's window is no longer valid, which
        // ends the sequence as an error instead of crashing.
        try {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    RemoteAccessSequence.this.notifyCancel();
                }
            });

            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            this.notifyError();
        }
    }

    /**
     * Shown for a non-forbidden communication failure of the version check; reload runs the whole
     * registration check again.
     */
    private void showRetryDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.IDMR_TEXT_TITLE_NASNE_COMM_ERROR);
        builder.setMessage(R.string.IDMR_TEXT_BODY_NASNE_COMM_ERROR_SMALLBOX_ALT);

        builder.setPositiveButton(R.string.IDMR_TEXT_BTN_NASNE_RELOAD, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                runRegistrationCheck();
            }
        });

        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_BUTTON_CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel();
            }
        });

        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            notifyError();
        }
    }

    /**
     * Shown when the server reports an unsupported version; the positive button sends the user to
     * the device's own page in a browser.
     */
    private void showRemoteAccessDialog() {

        final DeviceConnectionManager connectionManager =
                ((TvSideView) activity.getApplication()).getConnectionHelper();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.IDMR_TEXT_TITLE_NASNE_COMM_ERROR);
        builder.setMessage(R.string.IDMR_TEXT_BODY_STORAGE_SYNC_NASNE_POPUP);
        builder.setPositiveButton(R.string.IDMR_TEXT_BTN_STORAGE_SYNC_OPEN_NASNE_PAGE, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Checked at tap time because the NasneClient below needs a registered device with
                // a non-empty server URL; otherwise a toast names the device and the flow ends in
                // error.
                if (!connectionManager.isRegisteredUuid(record.getUuid()) ||
                    TextUtils.isEmpty(DeviceRecordUtils.getServerUrl(record))) {

                    String text = activity.getString(R.string.IDMR_TEXT_REMOTE_CONNECT_FAILED_ID, record.getClientAliasName());
                    ToastUtil.showToast(activity, text, Toast.LENGTH_SHORT);
                    notifyError();
                    return;
                }

                NasneClient client = new NasneClient(DeviceRecordUtils.getServerUrl(record), record.getMacAddress());
                String url = client.getBaseUrl();
                IntentUtils.openUrl(activity, url);
                // Reports onPause rather than success, because the flow hands off to an external
                // page and ends here.
                notifyPause();
            }
        });
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_BUTTON_CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel();
            }
        });

        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            notifyError();
        }
    }

    /**
     * First step of the registration flow: asks the server whether its version is supported, on
     * the shared executor instead of AsyncTask's default serial one.
     */
    private void runRegistrationCheck() {

        final ProgressDialog2 progressDialog = new ProgressDialog2(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.IDMR_TEXT_RECEIVING_DATA));
        progressDialog.show();

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            // Written on the background thread and read in onPostExecute; AsyncTask makes fields
            // set in doInBackground visible there.
            private NasneClient.NasneClientException exception;

            @Override
            protected Boolean doInBackground(Void... unused) {
                NasneClient client = new NasneClient(DeviceRecordUtils.getServerUrl(record), record.getMacAddress());
                try {
                    return client.isVersionSupported();
                } catch (NasneClient.NasneClientException e) {
                    exception = e;
                    // Null marks a failed call, so that onPostExecute can tell it apart from a
                    // false "unsupported" answer.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                progressDialog.dismiss();
                // Three outcomes: failure (forbidden goes to re-pairing, anything else to retry),
                // supported (continue to the storage mount check) or unsupported (offer the device
                // page).
                if (result == null) {
                    if (exception.getStatus() == NasneStatus.ERR_HTTP_FORBIDDEN) {
                        showRegisterPrompt();
                    } else {
                        showRetryDialog();
                    }
                } else if (result) {
                    runStorageMount();
                } else {
                    showRemoteAccessDialog();
                }
            }
        };

        task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    /**
     * Entry step of the storage-check flow; it fails fast with a toast, before any network work,
     * when the device is not registered or has no server URL.
     */
    private void runStorageCheck() {

        final DeviceConnectionManager connectionManager =
                ((TvSideView) activity.getApplication()).getConnectionHelper();

        if (!connectionManager.isRegisteredUuid(record.getUuid()) ||
            TextUtils.isEmpty(DeviceRecordUtils.getServerUrl(record))) {

            String text = activity.getString(R.string.IDMR_TEXT_REMOTE_CONNECT_FAILED_ID, record.getClientAliasName());
            ToastUtil.showToast(activity, text, Toast.LENGTH_SHORT);
            notifyError();
            return;
        }

        final ProgressDialog2 progressDialog = new ProgressDialog2(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.IDMR_TEXT_DMS_NET_ACQUIRE_SETTING));
        progressDialog.show();

        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... unused) {
                NasneClient client = new NasneClient(DeviceRecordUtils.getServerUrl(record), record.getMacAddress());
                try {
                    return client.getMobileBitrate();
                } catch (NasneClient.NasneClientException e) {
                    // Any client error collapses to null, so the caller reports a plain error with
                    // no retry or re-pairing prompt.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                progressDialog.dismiss();
                if (result == null) {
                    notifyError();
                } else {
                    showChoiceDialog(result);
                }
            }
        };

        task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    /**
     * Writes the chosen mobile bitrate value; only NasneStatus.SUCCESS counts as success, and
     * every other status is reported as an error.
     */
    private void registerChoice(final int choice) {

        final ProgressDialog2 progressDialog  = new ProgressDialog2(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.IDMR_TEXT_UPDATING_DATA));
        progressDialog.show();

        AsyncTask<Void, Void, NasneStatus> task = new AsyncTask<Void, Void, NasneStatus>() {

            @Override
            protected NasneStatus doInBackground(Void... unused) {
                NasneClient client = new NasneClient(DeviceRecordUtils.getServerUrl(record), record.getMacAddress());
                return client.setMobileBitrate(choice);
            }

            @Override
            protected void onPostExecute(NasneStatus result) {
                progressDialog.dismiss();
                if (result == NasneStatus.SUCCESS) {
                    notifySuccess();
                } else {
                    notifyError();
                }
            }
        };

        task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    /**
     * Turns HDD power saving off and, on success, chains into PlayerSetupSequence to register
     * remote access.
     */
    private void registerRemoteAccess() {

        final ProgressDialog2 progressDialog  = new ProgressDialog2(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.IDMR_TEXT_UPDATING_DATA));
        progressDialog.show();

        AsyncTask<Void, Void, NasneStatus> task = new AsyncTask<Void, Void, NasneStatus>() {

            @Override
            protected NasneStatus doInBackground(Void... unused) {
                NasneClient client = new NasneClient(DeviceRecordUtils.getServerUrl(record), record.getMacAddress());
                return client.setHddPowerSavingMode(false);
            }

            @Override
            protected void onPostExecute(NasneStatus result) {

                progressDialog.dismiss();
                switch (result) {
                case ERR_HTTP_FORBIDDEN:
                    showRegisterPrompt();
                    break;
                case SUCCESS:
                    // SuccessForwarder relays only onSuccess from PlayerSetupSequence to this
                    // sequence's callback.
                    PlayerSetupSequence.start(
                            activity, PlayerSetupSequence.SetupType.REGISTER_REMOTE_ACCESS, record, new SuccessForwarder(callback)
                    );
                    break;
                default:
                    notifyError();
                    break;
                }
            }
        };

        task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    /**
     * Checks whether HDD power saving is on: off lets the flow succeed at once, while on means the
     * user must confirm turning it off.
     */
    private void runStorageMount() {

        final ProgressDialog2 progressDialog = new ProgressDialog2(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.IDMR_TEXT_DMS_NET_ACQUIRE_SETTING));
        progressDialog.show();

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            // Starts as null so that onPostExecute can test it to tell a failed call from a real
            // result.
            private NasneClient.NasneClientException exception = null;

            @Override
            protected Boolean doInBackground(Void... unused) {
                NasneClient client = new NasneClient(DeviceRecordUtils.getServerUrl(record), record.getMacAddress());
                try {
                    return client.isHddPowerSavingOn();
                } catch (NasneClient.NasneClientException e) {
                    exception = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                progressDialog.dismiss();
                // Tested before result because a failed call leaves result null.
                if (exception != null) {
                    switch (exception.getStatus()) {
                    case ERR_HTTP_FORBIDDEN:
                        showRegisterPrompt();
                        break;
                    default:
                        notifyError();
                        break;
                    }
                } else if (!result) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    showConfirmDialog();
                }
            }
        };

        task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    /**
     * Asks to disable HDD power saving; Setting runs registerRemoteAccess, while Cancel or a
     * back-press cancel both report onCancel.
     */
    private void showConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.IDMR_TEXT_TO_OUTSIDE_NASNE_MUTE));
        builder.setPositiveButton(
                R.string.IDMR_TEXT_COMMON_BTN_SETTING, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        RemoteAccessSequence.this.registerRemoteAccess();
                    }
                }
        );
        builder.setNegativeButton(
                R.string.IDMR_TEXT_COMMON_BUTTON_CANCEL, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        RemoteAccessSequence.this.notifyCancel();
                    }
                }
        );

        Dialog dialog = builder.create();
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {

                        RemoteAccessSequence.this.notifyCancel();
                    }
                }
        );

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            notifyError();
        }
    }

    /**
     * Shown when the device answers forbidden in the registration flow; reload restarts from the
     * version check, and cancel or a back press reports onCancel.
     */
    private void showRegisterPrompt() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.IDMR_TEXT_BODY_STORAGE_SYNC_PAIRING_FAIL, record.getClientAliasName()));

        builder.setPositiveButton(R.string.IDMR_TEXT_BTN_NASNE_RELOAD, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                runRegistrationCheck();
            }
        });

        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_BUTTON_CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel();
            }
        });

        // Set on the builder so that the created dialog reports dismissal by the back key as a
        // cancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                notifyCancel();
            }
        });

        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            notifyError();
        }
    }

    /**
     * Each notify method forwards one outcome to the callback only when a callback was given.
     */
    private void notifyCancel() {

        if (callback != null) {
            callback.onCancel();
        }
    }

    private void notifySuccess() {

        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void notifyError() {

        if (callback != null) {
            callback.onError();
        }
    }

    private void notifyPause() {

        if (callback != null) {
            callback.onPause();
        }
    }

    /**
     * Adapts PlayerSetupSequence's success callback to Callback2 and keeps its own reference to
     * the callback passed in.
     */
    private class SuccessForwarder implements PlayerSetupSequence.SuccessCallback {

        private final Callback2 callback;

        public SuccessForwarder(Callback2 callback) {

            this.callback = callback;
        }

        public void onSuccess() {

            if (callback != null) {
                callback.onSuccess();
            }
        }
    }
}

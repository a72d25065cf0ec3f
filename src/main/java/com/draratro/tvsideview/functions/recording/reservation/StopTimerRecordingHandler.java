/*
 * Stops a timer recording on a remote device through a connect step followed by two asynchronous
 * callbacks. stopTimerRecording runs the device connect sequence. On success it shows a
 * non-cancelable spinner and passes the reservation to SyncManager.scheduleRecording with a
 * StopReservationCallback. That callback treats a nonzero channel id in the returned RecordingKey
 * as an error code and shows a message dialog chosen by that code. A zero id starts a device sync
 * whose DeviceRecordCallback toasts success on the UI thread and reports true to the listener.
 * Both callbacks dismiss the spinner through the shared progressDialog field, which showProgress
 * must have set first.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialog2;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.sync.SyncManager;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.util.ToastUtil;

public class StopTimerRecordingHandler {

    private final FragmentActivity activity;

    /**
     * May be null; every report goes through notifyListener, which skips a null listener.
     */
    private final ResultListener listener;

    private final DeviceRecord deviceRecord;
    private final ReservationData reservationData;

    /**
     * Assigned only by showProgress and reset to null by dismissProgress, so null means no spinner
     * is being tracked.
     */
    private ProgressDialog2 progressDialog;

    public static final String TAG = "o";

    public StopTimerRecordingHandler(FragmentActivity activity, DeviceRecord deviceRecord, ReservationData reservationData, ResultListener listener) {
        this.activity = activity;
        this.deviceRecord = deviceRecord;
        this.reservationData = reservationData;
        this.listener = listener;
    }

    /**
     * Called with true after a successful stop, and with false when an error dialog is confirmed
     * or cancelled.
     */
    public interface ResultListener {
        void onResult(boolean resume);
    }

    public void stopTimerRecording() {
        // The device is looked up by uuid. A result other than SUCCESS, or a cancelled sequence,
        // does nothing here, so the listener is not called on those paths.
        DeviceConnectSequence.startByIdWithType(activity, deviceRecord.getUuid(),
                ConnectUtil.FunctionType.FUNCTION_STOP_TIMER_RECORDING, new DeviceConnectSequence.ConnectSequenceCallback() {
                    @Override
                    public void onResult(final DeviceInitResult aResult) {
                        if (aResult == DeviceInitResult.SUCCESS) {
                            showProgress();

                            SyncManager sm = SyncManager.getInstance(activity);
                            // The callback keeps the activity as its context and the device uuid
                            // for the later error handling and sync steps.
                            sm.scheduleRecording(deviceRecord.getUuid(), reservationData, new StopReservationCallback(activity, deviceRecord.getUuid()));
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                }
            );
    }

    public class StopReservationCallback implements Callbacks.Callback1<RecordingKey> {
        private final String deviceUuid;
        private final Context context;

        public StopReservationCallback(Context context, String deviceUuid) {
            this.context = context;
            this.deviceUuid = deviceUuid;
        }

        @Override public void onResult(RecordingKey key) {
            // A channel id of 0 is the success signal. Any other value is an error code: the
            // spinner is closed, a dialog is chosen below, and the sync step is skipped.
            if (key.getChannelId().intValue() != 0) {
                dismissProgress();
                // For example, 41238 shows the already-removed text, 16 clears cached recordings
                // for the device and then shows the generic stop error, and 403 drops the scalar
                // connection. Any other code shows the generic stop error, and every branch
                // reports false once its dialog closes.
                switch (key.getChannelId()) {
                    case 41200:
                    case 41201:
                    case 41238:
                        showMessage(false, R.string.IDMR_TEXT_TIMER_PROGRAM_ALREADY_REMOVED);
                        break;
                    case 16:
                        clearRecordingAndShowError(context, deviceUuid);
                        break;
                    case 403:
                        disconnectDevice(context, deviceUuid);
                        break;
                    default:
                        showMessage(false, R.string.IDMR_TEXT_TIMER_REC_STOP_ERROR);
                        break;
                }
                return;
            }
            SyncManager sm = SyncManager.getInstance(context);
            // The sync is reached only after a zero channel id; its callback finishes the flow.
            sm.startSync(deviceUuid, new DeviceRecordCallback(context, deviceUuid));
        }
    }

    public class DeviceRecordCallback implements Callbacks.Callback2<RecordingKey, DeviceRecord> {
        private final String deviceUuid;
        private final Context context;

        public DeviceRecordCallback(Context context, String deviceUuid) {
            this.context = context;
            this.deviceUuid = deviceUuid;
        }

        @Override public void onResult(final RecordingKey key, final DeviceRecord deviceRecord) {
            // The dialog dismissal, toast and listener call are posted to the activity's main
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    dismissProgress();
                    onStopSucceeded(context);
                    // The success toast and the true report happen for any key. A code of 16
                    // additionally clears the device's cached recordings afterwards.
                    if (key.getChannelId().intValue() == 16) {
                        TvSideView app = (TvSideView)activity.getApplicationContext();
                        app.getRecordingFacade().clearAll(deviceUuid);
                    }
                }
            });
        }
    }

    private void clearRecordingAndShowError(Context context, String deviceUuid) {
        TvSideView app = (TvSideView)context.getApplicationContext();
        app.getRecordingFacade().clearAll(deviceUuid);
        showMessage(false, R.string.IDMR_TEXT_TIMER_REC_STOP_ERROR);
    }

    /**
     * Used for code 403: drops the device's scalar client connection before reporting the request
     * failure.
     */
    private void disconnectDevice(Context context, String deviceUuid) {
        TvSideView app = (TvSideView)context.getApplicationContext();
        RemoteClientManager manager = app.getRemoteClientManager();

        // Lookup or type errors from the client manager are swallowed, so the failure message is
        // still shown.
        try {
            manager.getScalarClient(deviceUuid).disconnect();
        } catch (RemoteClientManager.ClientTypeException e) {
        } catch (IllegalArgumentException e) {
        }
        showMessage(false, R.string.IDMR_TEXT_REQFAILED);
    }

    private void onStopSucceeded(Context context) {
        ToastUtil.showToast(context, R.string.IDMR_TEXT_TIMER_REC_STOP_END, Toast.LENGTH_SHORT);
        notifyListener(true);
    }

    private void notifyListener(boolean success) {
        ResultListener l = listener;
        if (l != null) {
            l.onResult(success);
        }
    }

    private void showProgress() {
        progressDialog = new ProgressDialog2(activity);
        progressDialog.setMessage(activity.getString(R.string.IDMR_TEXT_TIMER_REC_STOPING));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgress() {
        // This is safe to call when no spinner exists or when it is already hidden; the field is
        // reset in every case.
        if (isProgressShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }


    /**
     * Pressing the OK button and cancelling (back or touching outside) both report the same flag.
     * Whichever path closes the dialog notifies the listener.
     */
    private void showMessage(final boolean resumeListener, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(messageId));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.IDMR_TEXT_OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyListener(resumeListener);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                notifyListener(resumeListener);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}

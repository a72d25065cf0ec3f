/*
 * Deletes a timer reservation on a device, with progress spinners, a toast and error dialogs as
 * user feedback. The constructor turns the ReservationData into a RecordingItem and, as in the
 * canceler, creates a USB storage monitor from the device's ScalarClient when possible.
 * deleteReservation first runs a DeviceConnectSequence. On SUCCESS it either deletes at once or
 * shows a cancelable spinner while it waits for the storage mount result. executeDeletion sends
 * the request through SyncManager.fetchRecording, and DeleteResultHandler maps the returned
 * channel id to a toast or an error dialog. The shared progressDialog field is set by
 * setProgressVisible and cleared by dismissProgress.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialog2;
import app.recording.RecordingItem;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.storage.MountMonitor;
import app.storage.MountResultListener;
import app.storage.UsbRecordingStorageMonitor;
import app.sync.SyncManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.storage.StorageMountResult;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.common.scalar.MediaInfo2;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.util.ToastUtil;

public class ReservationDeleter {

    public static final String TAG = "l";

    public final FragmentActivity activity;
    public final DeviceRecord device;
    public final RecordingItem reservationRequest;
    public final DeleteCallback callback;
    public final MountMonitor pendingRequest;
    /**
     * Current spinner, or null once dismissProgress has run.
     */
    public ProgressDialog2 progressDialog;

    public ReservationDeleter(FragmentActivity activity, DeviceRecord device, ReservationData reservationData,
            DeleteCallback callback) {
        this.activity = activity;
        this.device = device;
        this.callback = callback;
        // Depends only on activity and device, so it can run before reservationRequest is built.
        pendingRequest = createPendingRequest();
        // Packs the reservation fields into MediaInfo2 so they can be read back through
        // RecordingItem; executeDeletion later uses its id and deleteReservation its type.
        MediaInfo2.Builder mediaInfoBuilder = new MediaInfo2.Builder();
        mediaInfoBuilder.setAuthor(reservationData.getCorrectedTitle())
                .setUrl(reservationData.getCorrectedStartDateTime())
                .setCategory(reservationData.getChannelUri())
                .setDescription(reservationData.getType())
                .setRating(reservationData.getCorrectedDurSec())
                .setGenre(reservationData.getRepeat())
                .setName(reservationData.getScheduleInfoId())
                .setCategory(reservationData.getScheduleInfoUri());
        reservationRequest = new RecordingItem(mediaInfoBuilder.build());
    }

    /**
     * Does nothing when no monitor was created.
     */
    public final void cancelRequest() {
        if (pendingRequest == null) {
            return;
        }
        pendingRequest.cancel();
    }

    /**
     * The request's outcome arrives in DeleteResultHandler, keyed to this device's uuid.
     */
    public final void executeDeletion() {

        SyncManager.getInstance(activity).fetchRecording(device, reservationRequest.getId(),
                new DeleteResultHandler(activity, device.getUuid()));
    }

    /**
     * Non-static, so the handler can reach the outer dialogs, the progress field and the callback.
     */
    public class DeleteResultHandler implements Callbacks.Callback1<RecordingKey> {

        public final Context context;
        public final String deviceId;

        public DeleteResultHandler(Context context, String deviceId) {
            this.context = context;
            this.deviceId = deviceId;
        }

        @Override
        public void onResult(RecordingKey result) {
            dismissProgress();
            switch (result.getChannelId()) {
                case 0:
                    showSuccessToast(context);
                    break;
                case 41232:
                    showErrorDialog(false, R.string.reservation_delete_failed);
                    break;
                case 41200:
                case 41201:
                    showErrorDialog(false, R.string.recorded_title_protected);
                    break;
                case 403:
                    unregisterDevice(context, deviceId);
                    break;
                case 16:
                    removeDevice(context, deviceId);
                    break;
                default:
                    showErrorDialog(false, R.string.recorded_list_update_failed);
                    break;
            }
        }
    }

    /**
     * When the connect sequence ends without SUCCESS, or is cancelled, the callback is never
     * called.
     */
    public void deleteReservation() {

        DeviceConnectSequence.startByIdWithType(activity, device.getUuid(),
                ConnectUtil.FunctionType.FUNCTION_DELETE_TIMER_TITLE, new DeviceConnectSequence.ConnectSequenceCallback() {
                    @Override
                    public void onResult(DeviceInitResult result) {
                        if (result != DeviceInitResult.SUCCESS) {
                            return;
                        }
                        // Reminders, and devices with no monitor, delete without waiting for
                        // storage.
                        if (pendingRequest == null || "reminder".equals(reservationRequest.getType())) {
                            // Non-cancelable, since nothing is pending that cancelRequest could
                            // stop; DeleteResultHandler dismisses it.
                            setProgressVisible(false);
                            executeDeletion();
                        } else {
                            // Cancelable, so backing out of the spinner calls cancelRequest and
                            // abandons the storage wait.
                            setProgressVisible(true);
                            pendingRequest.addListener(new MountResultListener() {
                                @Override
                                public void onResult(StorageMountResult result, int attempts) {
                                    // Closes the waiting spinner first; on a non-CANCELED result,
                                    // a fresh non-cancelable spinner then covers the delete
                                    // itself.
                                    dismissProgress();
                                    switch (result) {
                                        case CANCELED:
                                            break;
                                        default:
                                            // not canceled
                                            setProgressVisible(false);
                                            executeDeletion();
                                            break;
                                    }
                                }
                            });
                        }

                    }

                    @Override
                    public void onCancel() {
                        // NOP
                    }
                });
    }

    /**
     * Same lookup chain as in the canceler: it returns null when any step is missing or
     * getScalarClient throws IllegalArgumentException.
     */
    public final MountMonitor createPendingRequest() {
        TvSideViewApplication app = null;
        if (activity != null) {
            app = (TvSideView) activity.getApplication();
        }

        RemoteClientManager manager = null;
        if (app != null) {
            manager = app.getRemoteClientManager();
        }

        try {
            ScalarClient client = null;
            if (manager != null && device != null) {
                client = manager.getScalarClient(device.getUuid());
            }

            if (client != null) {
                return new UsbRecordingStorageMonitor(client);
            }

        } catch (IllegalArgumentException e) {
            if ("Unregistered Device UUID: " + device != null) {
                device.getUuid();
            }
        }
        return null;
    }

    /**
     * Drops the device from the app's connection helper, then shows the generic failure dialog,
     * which reports false.
     */
    public final void removeDevice(Context context, String deviceId) {
        final TvSideView app = (TvSideView)context.getApplicationContext();
        app.getConnectionHelper().removeDevice(deviceId);
        showErrorDialog(false, R.string.recorded_list_update_failed);
    }

    /**
     * Disconnects the device's ScalarClient if one can be looked up. Both lookup exceptions are
     * swallowed, so the forbidden message is shown either way.
     */
    public final void unregisterDevice(Context context, String deviceId) {
        final TvSideView app = (TvSideView)context.getApplicationContext();
        final RemoteClientManager manager = app.getRemoteClientManager();
        ScalarClient client;
        try {
            client = manager.getScalarClient(deviceId);
            client.disconnect();
        } catch (com.draratro.tvsideview.common.connection.RemoteClientManager.ClientTypeException e) {
            //do noting.
        } catch (IllegalArgumentException e) {
            //do noting.
        }
        showErrorDialog(false, R.string.remote_apps_forbidden);
    }

    /**
     * Success reports true straight away, with no dialog to wait on.
     */
    public final void showSuccessToast(Context context) {
        ToastUtil.showToast(context, R.string.reservation_deleted, Toast.LENGTH_SHORT);
        notifyCallback(true);
    }

    /**
     * Dismisses only while the activity is alive. The field is cleared regardless, so
     * isProgressShowing turns false afterwards.
     */
    public final void dismissProgress() {
        if (isProgressShowing()) {
            if (activity != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
    }

    public final boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public final void notifyCallback(boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * OK, back and touching outside all report the given flag to the callback. The dialog is shown
     * only if the activity is not finishing.
     */
    public final void showErrorDialog(final boolean success, int id) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setMessage(activity.getString(id));
        b.setCancelable(true);
        b.setPositiveButton(R.string.dialog_ok_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyCallback(success);
            }
        });
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCallback(success);
            }
        });
        Dialog d = b.create();
        d.setCanceledOnTouchOutside(true);
        if (activity != null && !activity.isFinishing()) {
            d.show();
        }
    }

    /**
     * Each call builds a new dialog in the shared field. The flag only decides whether cancelling
     * it triggers cancelRequest.
     */
    public final void setProgressVisible(boolean cancelable) {
        progressDialog = new ProgressDialog2(activity);
        progressDialog.setMessage(activity.getString(R.string.channel_setup_progress));
        progressDialog.setProgressStyle(ProgressDialog2.STYLE_SPINNER);
        if (cancelable) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelRequest();
                }
            });
        }
        // A finishing activity gets no spinner, but the field still holds the unshown dialog until
        // dismissProgress clears it.
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    public interface DeleteCallback {
        void onResult(boolean success);
    }
}

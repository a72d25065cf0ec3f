/*
 * Drives adding a recording or reminder reservation to a remote device from the UI.
 * startReserveSequence first runs a device connect sequence. For non-reminder items with a storage
 * monitor, it then waits on a mount result before calling executeReservation. Recordings go
 * through a conflict-list check, while accepted or non-recording items go to queryStatus, whose
 * success triggers a device sync. Each step reports through callbacks that hide the shared
 * progress dialog, show a message or toast, log to the activity log, and finally call the
 * ResultCallback.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialog2;
import app.recording.RecordingItem;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording.core.ReservationDataConverter;
import app.storage.MountMonitor;
import app.storage.MountResultListener;
import app.storage.UsbRecordingStorageMonitor;
import app.sync.SyncManager;
import devicecontrol.ChannelTuner;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.recording.storage.StorageMountResult;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.scalar.MediaInfo2;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ReservationController {
    private static final String TAG = "k";

    private final FragmentActivity activity;
    private final DeviceRecord deviceRecord;
    private final ResultCallback callback;
    /**
     * Storage monitor for the device's scalar client, or null when no client could be obtained;
     * when null the mount check is skipped and cancelTask does nothing.
     */
    private final MountMonitor clientTask;
    /**
     * Replaced by every showLoading call, so hideLoading only ever dismisses the dialog created
     * last.
     */
    private ProgressDialog2 progressDialog;

    private final String airingUuid;
    private int channelType;
    /**
     * Built once in the constructor from the reservation data and used for type checks, duplicate
     * matching and the requests sent to SyncManager.
     */
    private final RecordingItem reservation;

    /**
     * Receives true after a reservation was made and its result message acknowledged. Receives
     * false on connect failure, error dialogs or a declined conflict prompt.
     */
    public interface ResultCallback {
        void onResult(boolean isSuccess);
    }

    public ReservationController(FragmentActivity activity, DeviceRecord deviceRecord, ReservationData reservationItem, ReservationInfo reservationInfo, ResultCallback callback) {
        this.activity = activity;
        this.deviceRecord = deviceRecord;
        this.callback = callback;
        this.airingUuid = reservationItem.getAiringUuid();
        this.channelType = reservationItem.getChannelType();
        this.clientTask = createScalarClientTask();

        // A missing channel URI is derived from the channel id and signal through ChannelTuner
        // before being stored as the item's category.
        String channelUri = reservationItem.getChannelUri();
        if (channelUri == null) {
            channelUri = ChannelTuner.getScalarUri(reservationItem.getChannelId(), reservationItem.getChannelSignal(), activity);
        }
        MediaInfo2.Builder mediaInfo2Builder = new MediaInfo2.Builder()
                .setAuthor(reservationItem.getCorrectedTitle())
                .setUrl(reservationItem.getCorrectedStartDateTime())
                .setCategory(channelUri)
                .setDescription(reservationInfo.getEndTime())
                .setRating(reservationItem.getCorrectedDurSec())
                .setGenre(reservationInfo.getChannelName());
        // A negative event id means none is attached, so summary stays unset; for example, event
        // id 1234 is stored as the string "1234".
        if (reservationItem.getEventId() >= 0) {
            mediaInfo2Builder.setSummary(String.valueOf(reservationItem.getEventId()));
        }

        this.reservation = new RecordingItem(mediaInfo2Builder.build());
    }

    private ActionLogUtil.AccessNetworkType getAccessNetworkType() {
        // A loopback server attribute on the device record is logged as REMOTE access; any other
        // value counts as LOCAL.
        if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(deviceRecord))) {
            return ActionLogUtil.AccessNetworkType.REMOTE;
        }

        // default
        return ActionLogUtil.AccessNetworkType.LOCAL;
    }

    /**
     * A null callback is allowed; results are then dropped.
     */
    private void notifyCallback(boolean isSuccess) {
        if (callback != null) {
            callback.onResult(isSuccess);
        }
    }

    /**
     * Used for error 41222: picks the recording or reservation wording from the item's type.
     */
    private int getStatusStringRes() {
        if (reservation.getType().equals("recording")) {
            return R.string.IDMR_TEXT_TOAST_EXIST_RECORDING_STATUS;
        } else {
            return R.string.IDMR_TEXT_TOAST_EXIST_RESERVATION_STATUS;
        }
    }

    /**
     * Resolves the application, its RemoteClientManager and the device's ScalarClient step by
     * step, returning null if any of them is missing.
     */
    private MountMonitor createScalarClientTask() {
        TvSideView application = null;
        if (activity != null) {
            application = (TvSideView) activity.getApplication();
        }
        RemoteClientManager clientManager = null;
        if (application != null) {
            clientManager = application.getRemoteClientManager();
        }
        ScalarClient scalarClient = null;
        try {
            if (clientManager != null && deviceRecord != null) {
                scalarClient = clientManager.getScalarClient(deviceRecord.getUuid());
            }
            if (scalarClient != null) {
                return new UsbRecordingStorageMonitor(scalarClient);
            }
        } catch (IllegalArgumentException e) {
            if ("Unregistered Device UUID: " + deviceRecord != null) {
                deviceRecord.getUuid();
            }
        }

        return null;
    }

    private void hideLoading() {
        // Dismisses only when a dialog exists, is showing and the activity is still alive, so
        // calls with nothing shown do nothing.
        if (isLoadingShowing() && activity != null && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    private boolean isLoadingShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    private void showMessageRes(boolean isFinishing, int stringResId) {
        if (activity == null) {
            return;
        }

        showMessage(isFinishing, activity.getString(stringResId));
    }

    /**
     * isFinishing is not about the activity. It is the value passed to the ResultCallback once the
     * user presses OK or cancels the dialog, and it is true only for the success message.
     */
    private void showMessage(final boolean isFinishing, final String msg) {
        if (activity != null) {
            AlertDialog.Builder ab = new AlertDialog.Builder(activity);
            ab.setMessage(msg);
            ab.setCancelable(true);
            ab.setPositiveButton(R.string.IDMR_TEXT_CMN_OK,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notifyCallback(isFinishing);
                        }
                    }
            );
            ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyCallback(isFinishing);
                }
            });

            Dialog d = ab.create();
            // Touching outside cancels the dialog, which runs the cancel listener and still
            // notifies the callback.
            d.setCanceledOnTouchOutside(true);
            if (!activity.isFinishing()) {
                d.show();
            }
        }
    }

    /**
     * A cancelable dialog lets the user abort the storage mount check through cancelTask.
     * Non-cancelable ones are used once the reservation request itself is running.
     */
    private void showLoading(boolean isCancelable) {
        progressDialog = new ProgressDialog2(activity);
        progressDialog.setMessage(activity.getString(R.string.IDMR_TEXT_CMN_RETRIEVING));
        progressDialog.setProgressStyle(ProgressDialog2.STYLE_SPINNER);
        progressDialog.setCancelable(isCancelable);
        if (isCancelable) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelTask();
                }
            });
        }

        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    private void cancelTask() {
        if (clientTask == null) {
            return;
        }

        clientTask.cancel();
    }

    /**
     * Items whose description is "recording" first list existing reservations to look for
     * conflicts; all others go straight to queryStatus with a ReserveCallback.
     */
    private void executeReservation() {
        // The request payload is rebuilt from the RecordingItem's stored media info rather than
        // taken from the constructor's ReservationData.
        ReservationData reservationData = ReservationDataConverter.toReservationData(reservation.getItem());
        String deviceUuid = deviceRecord.getUuid();
        if (reservation.getItem().description.equals("recording")) {
            SyncManager.getInstance(activity).listReservations(deviceUuid, reservationData,
                    new ConflictCheckCallback(activity, deviceUuid));
        } else {
            SyncManager.getInstance(activity).queryStatus(deviceRecord, reservationData,
                    new ReserveCallback(activity, deviceUuid));
        }

    }
    
    /**
     * Handles the list returned by listReservations and decides whether to stop, ask the user, or
     * continue to queryStatus.
     */
    private class ConflictCheckCallback implements Callbacks.Callback2<RecordingKey, List<ReservationData>> {

        private final Context context;
        private final String deviceUuid;

        public ConflictCheckCallback(Context context, String deviceUuid) {
            this.context = context;
            this.deviceUuid = deviceUuid;
        }
        @Override
        public void onResult(RecordingKey key, List<ReservationData> result) {
            // The key's channel id carries the request's error code; zero means the list was
            // fetched.
            Integer error = key.getChannelId();
            if (error != 0) {
                hideLoading();
                TvSideViewApplication app = (TvSideView)context.getApplicationContext();
                RemoteClientManager clientManager = app.getRemoteClientManager();
                // 403 disconnects the device's scalar client before asking the user to act. Client
                // lookup failures are ignored so the message still appears.
                if (error == 403) {
                    try {
                        ScalarClient scalarClient = clientManager.getScalarClient(deviceUuid);
                        scalarClient.disconnect();
                    } catch (RemoteClientManager.ClientTypeException e) {
                    } catch (IllegalArgumentException e) {
                    }
                    showMessageRes(false, R.string.IDMS_REQUEST_PLZREMOVE);
                } else {
                    // Code 16 additionally removes the device from the connection helper before
                    // the generic error message.
                    if (error == 16) {
                        app.getConnectionHelper().removeDevice(deviceUuid);
                    }
                    showMessageRes(false, R.string.IDMR_TEXT_DTCP_ERROR);
                }
                // Each failure is logged with its numeric code before returning.
                sendReservationCommand(key.getChannelId());
                return;
            }
            // An existing entry with the same channel URI, start time and duration counts as the
            // same program, so nothing is sent.
            if (hasDuplicateReservation(result)) {
                hideLoading();
                showMessageRes(false, R.string.IDMR_TEXT_TOAST_EXIST_RECORDING_STATUS);
                return;
            }
            // Any other returned entries are treated as conflicts: the user sees them listed and
            // must confirm with OK to continue.
            if (result.size() > 0) {
                hideLoading();
                AlertDialog.Builder ab = new AlertDialog.Builder(activity);
                ab.setMessage(buildConflictMessage(result));
                ab.setCancelable(true);
                ab.setPositiveButton(activity.getString(R.string.IDMR_TEXT_CMN_OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Loading is shown again because hideLoading already dismissed the
                                // earlier dialog. It is non-cancelable since this request is not
                                // tied to clientTask.
                                showLoading(false);
                                ReservationData reservationData = ReservationDataConverter.toReservationData(reservation.getItem());
                                SyncManager.getInstance(activity).queryStatus(deviceRecord, reservationData,
                                        new ReserveCallback(context, deviceUuid));
                            }
                        }
                );
                ab.setNegativeButton(activity.getString(R.string.IDMR_TEXT_CMN_CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyCallback(false);
                            }
                        }
                );
                ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        notifyCallback(false);
                    }
                });
                Dialog d = ab.create();
                d.setCanceledOnTouchOutside(true);
                if (activity != null && !activity.isFinishing()) {
                    d.show();
                }
            } else {
                // With no existing reservations, the earlier loading dialog stays up and the
                // request proceeds directly.
                ReservationData reservationData = ReservationDataConverter.toReservationData(reservation.getItem());
                SyncManager.getInstance(activity).queryStatus(deviceRecord, reservationData,
                        new ReserveCallback(context, deviceUuid));
            }
        }
    }
    
    /**
     * Handles the result of queryStatus. It either maps error codes to messages and logs the
     * failure, or logs the success and syncs the device.
     */
    private class ReserveCallback implements Callbacks.Callback2<RecordingKey, Integer> {
        private final Context context;
        private final String deviceUuid;

        public ReserveCallback(Context context, String deviceUuid) {
            this.context = context;
            this.deviceUuid = deviceUuid;
        }

        @Override
        public void onResult(RecordingKey key, Integer result) {
            // As elsewhere, a nonzero channel id on the key is the error code. result is passed on
            // as errorCode to pick the success message.
            Integer error = key.getChannelId();
            TvSideViewApplication app = (TvSideView) context.getApplicationContext();
            RemoteClientManager clientManager = app.getRemoteClientManager();
            DeviceRecord record = clientManager.getRecord(deviceUuid);
            boolean isRemote = TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(record));
            if (error != 0) {
                hideLoading();
                switch (error) {
                // 41233 and 41234 have dedicated already-reserved messages; codes without their
                // own case fall to getErrorMessageRes in the default branch.
                case 41233:
                    showMessageRes(false, R.string.IDMR_TEXT_TOAST_ALREADY_RESERVED_RECORDING);
                    break;
                case 41234:
                    showMessageRes(false, R.string.IDMR_TEXT_TOAST_ALREADY_RESERVED_RESERVATION);
                    break;
                case 403:
                    try {
                        ScalarClient scalarClient = clientManager.getScalarClient(deviceUuid);
                        scalarClient.disconnect();
                    } catch (RemoteClientManager.ClientTypeException e) {
                    } catch (IllegalArgumentException e) {
                    }
                    showMessageRes(false, R.string.IDMS_REQUEST_PLZREMOVE);
                    break;
                default:
                    if (key.getChannelId() == 16) {
                        app.getConnectionHelper().removeDevice(deviceUuid);
                    }
                    showMessageRes(false, getErrorMessageRes(key.getChannelId()));
                }
                sendReservationCommand(key.getChannelId());
                return;
            } else {
                // Success
                if (reservation.getType().equals("recording")) {
                    // Recording items are logged as a record reservation and reminder items, in
                    // the branch below, as an alarm program; any other type logs nothing here.
                    app.getActivityLog().reportRecordReservation(ActionLogUtil.Placement.DETAIL_CONTENT,
                            ActionLogUtil.ReservationFlag.RESERVATION, record, getAccessNetworkType(), airingUuid, ChannelTypeMapper.typeToUri(channelType));
                } else if (reservation.getType().equals("reminder")) {
                    app.getActivityLog().reportAlarmProgram(ActionLogUtil.Placement.DETAIL_CONTENT,
                            ActionLogUtil.ReservationFlag.RESERVATION, record, getAccessNetworkType(), airingUuid, ChannelTypeMapper.typeToUri(channelType));
                }
            }

            //refresh
            ArrayList<String> uuids = new ArrayList<>();
            // Only this device is synced; its DeviceRecordCallback carries result so the success
            // message can be chosen afterwards.
            uuids.add(deviceUuid);
            SyncManager.getInstance(context).syncDevices(uuids,
                    new DeviceRecordCallback(context, deviceUuid, result));
        }
    }
    
    /**
     * Runs its work through runOnUiThread, so the dialog, toast and store updates happen on the UI
     * thread whatever thread delivers the sync result.
     */
    private class DeviceRecordCallback implements Callbacks.Callback2<RecordingKey, DeviceRecord> {
        private final Context context;
        private final String deviceUuid;
        private final int errorCode;

        public DeviceRecordCallback(Context context, String deviceUuid, int errorCode) {
            this.context = context;
            this.deviceUuid = deviceUuid;
            this.errorCode = errorCode;
        }

        @Override
        public void onResult(RecordingKey key, DeviceRecord result) {
            Integer error = key.getChannelId();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    // errorCode picks the message. For example, 2 gives the BS-program dialog,
                    // which reports true on OK, while 0 or any code outside 1 to 5 gives the
                    // reminder toast and reports true at once.
                    int messageResId = getTypeStringRes(errorCode);
                    if (messageResId == R.string.IDMR_TEXT_TOAST_RESERVED_REMINDER) {
                        ToastUtil.showToast(context, messageResId, Toast.LENGTH_SHORT);
                        notifyCallback(true);
                    } else {
                        showMessageRes(true, messageResId);
                    }
                    // The sync's own code on the key decides the follow-up: 0 records this device
                    // as the last controlled one, and 16 removes it from the connection helper.
                    // The user message above is shown either way.
                    if (key.getChannelId() == 0) {
                        LastControlDeviceStore store = new LastControlDeviceStore(context);
                        store.setLastControlDevice(deviceUuid);
                    } else if (key.getChannelId() == 16) {
                        TvSideView app = (TvSideView) activity.getApplicationContext();
                        app.getConnectionHelper().removeDevice(deviceUuid);
                    }
                }
            });
        }
    }

    /**
     * Logs a reservation failure with flag written as text, for example 16 becomes "16". It uses
     * the recording or reminder log depending on the item's description.
     */
    private void sendReservationCommand(int flag) {
        if (reservation.getItem().description.equals("recording")) {
            TvSideView app = (TvSideView) activity.getApplicationContext();
            app.getActivityLog().logRecordingReservationFailure(String.valueOf(flag), deviceRecord, getAccessNetworkType());
        } else {
            TvSideView app = (TvSideView) activity.getApplicationContext();
            app.getActivityLog().logReminderReservationFailure(String.valueOf(flag), deviceRecord, getAccessNetworkType());
        }
    }

    /**
     * Maps the reservation result to its success message. Values 1 to 5 each have their own
     * resource, and every other value, including 0 and negatives, falls back to the reminder
     * resource.
     */
    private int getTypeStringRes(int type) {
        switch (type) {
        case 1:
            return R.string.IDMR_TEXT_TOAST_RESERVED_TV_PROGRAM;
        case 2:
            return R.string.IDMR_TEXT_TOAST_RESERVED_BS_PROGRAM;
        case 3:
            return R.string.IDMR_TEXT_TOAST_RESERVED_CS_PROGRAM;
        case 4:
            return R.string.IDMR_TEXT_TOAST_RESERVED_JCBA_PROGRAM;
        case 5:
            return R.string.reservation_status_5;
        default:
            return R.string.IDMR_TEXT_TOAST_RESERVED_REMINDER;
        }
    }

    // maps device error codes to message resources
    private int getErrorMessageRes(Integer error) {
        switch (error) {
        case 41221:
            return R.string.reservation_error_41221;
        case 41222:
            return getStatusStringRes();
        case 41223:
            return R.string.reservation_error_41223;
        case 41224:
            return R.string.reservation_error_41224;
        case 41225:
            // The same code picks a different message by channel type: type 5 gets the plain
            // variant, every other type the _cs variant.
            if (channelType == 5) {
                return R.string.reservation_error_41225;
            }
            return R.string.reservation_error_41225_cs;
        case 41226:
            return R.string.reservation_error_41226;
        case 41227:
            return R.string.reservation_error_41227;
        case 41228:
            return R.string.reservation_error_41228;
        case 41229:
            return R.string.reservation_error_41229;
        case 41230:
            return R.string.reservation_error_41230;
        case 41231:
            return R.string.reservation_error_41231;
        case 41232:
            return R.string.reservation_error_41232;
        case 41235:
            return R.string.reservation_error_41235;
        // Codes without their own case share the DTCP error message used for other generic
        // failures.
        default:
            return R.string.IDMR_TEXT_DTCP_ERROR;

        }
    }

    /**
     * Builds the header line followed by one block per conflicting reservation, each preceded by a
     * blank line; for example, two conflicts give the header plus two title-and-time blocks.
     */
    private String buildConflictMessage(List<ReservationData> reservations) {
        StringBuilder msg = new StringBuilder();

        msg.append(activity.getString(R.string.IDMR_TEXT_TOAST_EXIST_CONFLICTED_RECORDING));
        for (ReservationData rd : reservations) {
            msg.append("\n\n");
            // Empty or null titles are replaced by the no-title text so each block keeps its
            // heading line.
            msg.append(TextUtils.isEmpty(rd.getCorrectedTitle())
                    ? activity.getString(R.string.IDMR_TEXT_EPG_NO_TITLE)
                    : rd.getCorrectedTitle());
            msg.append("\n");

            DateTimeHelper dt = new DateTimeHelper(activity, rd.getCorrectedStartDateTime());
            msg.append(dt.formatWithWeekday(true));
            msg.append(" ");
            // Date with weekday, then the time range computed from the start and the corrected
            // duration in seconds.
            msg.append(dt.formatRange(true, rd.getCorrectedDurSec()));
        }

        return msg.toString();
    }

    /**
     * Compares the pending item with each listed reservation on channel URI, start time in
     * milliseconds and duration, with the pending item's time parsed from getTitle(). All three
     * must match, so the same channel and start with durations 1800 and 3600 is not a duplicate.
     * An empty list returns false.
     */
    private boolean hasDuplicateReservation(List<ReservationData> items) {
        String rUri = reservation.getUri();
        String dUri;
        long rTime = new DateTimeHelper(activity, reservation.getTitle()).getTimeMillis();
        long dTime;
        long rDur = reservation.getDuration();
        long dDur;
        for (ReservationData result : items) {
            dUri = result.getChannelUri();
            dTime = new DateTimeHelper(activity, result.getCorrectedStartDateTime()).getTimeMillis();
            dDur = result.getCorrectedDurSec();

            // equals is called on the pending item's URI, so a null channel URI on a listed
            // reservation simply fails the match.
            if (rUri.equals(dUri) && rTime == dTime && rDur == dDur) {
                //hit duplicate
                return true;
            }
        }

        return false;
    }
    
    /**
     * Entry point for one reservation attempt. Connect failure reports false, and onCancel does
     * nothing, so a cancelled connect leaves the callback unnotified.
     */
    public void startReserveSequence() {
        DeviceConnectSequence.startWithType(activity, deviceRecord, ConnectUtil.FunctionType.FUNCTION_ADD_TIMER, new DeviceConnectSequence.ConnectSequenceCallback() {
            @Override
            public void onResult(DeviceInitResult result) {
                if (result != DeviceInitResult.SUCCESS) {
                    notifyCallback(false);
                    return;
                }

                // Reminders, and devices without a storage monitor, skip the mount check and go
                // straight to executeReservation.
                if (clientTask != null && !"reminder".equals(reservation.getType())) {
                    showLoading(true);
                    clientTask.addListener(new MountResultListener() {
                        @Override
                        public void onResult(StorageMountResult result, int errorCode) {
                            hideLoading();
                            switch (result) {
                            // A cancelled mount check ends here without notifying the callback.
                            case CANCELED:
                                break;
                            case ERROR:
                                // Error 16 removes the device and shows the authentication message
                                // with the device's alias; other errors show the generic DTCP
                                // error. Both paths log the failure code.
                                if (errorCode == 16) {
                                    TvSideView app = (TvSideView) activity.getApplicationContext();
                                    app.getConnectionHelper().removeDevice(deviceRecord.getUuid());
                                    showMessage(false, String.format(activity.getString(R.string.IDMR_TEXT_AUTHENTICATION_ERROR), deviceRecord.getClientAliasName()));
                                } else {
                                    showMessageRes(false, R.string.IDMR_TEXT_DTCP_ERROR);
                                }
                                sendReservationCommand(errorCode);
                                break;
                            default:
                                // Any other mount result continues with a fresh non-cancelable
                                // loading dialog, since hideLoading above dismissed the cancelable
                                // one.
                                showLoading(false);
                                executeReservation();
                                break;
                            }
                        }
                    });
                } else {
                    showLoading(false);
                    executeReservation();
                }

            }

            @Override
            public void onCancel() {

            }
        });

    }

}

/*
 * Registers a timer reservation on a remote device through a chain of asynchronous callbacks. The
 * constructor repackages the ReservationData into a RecordingItem and, when a scalar client is
 * found, creates a USB storage monitor. startAddTimer connects to the device, waits for the
 * storage mount when that monitor exists, then lists the existing reservations.
 * ConflictCheckCallback filters them and may ask the user before registering. Registration goes
 * either straight to queryStatus, or through fetchRecording and then queryStatus, and ends with a
 * device sync in DeviceRegisterCallback. Each step treats a nonzero channel id in the RecordingKey
 * as an error: it closes the shared progressDialog and shows a message whose closing reports to
 * the listener.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialog2;
import app.recording.RecordingItem;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording.core.ReservationDataConverter;
import app.recording.core.ScalarClientProvider;
import app.storage.MountMonitor;
import app.storage.MountResultListener;
import app.storage.UsbRecordingStorageMonitor;
import app.sync.SyncManager;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.storage.StorageMountResult;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.common.scalar.MediaInfo2;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import devicecontrol.ChannelTuner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimerReservationHandler {

    private static final String TAG = "n";

    private final FragmentActivity activity;

    private final ResultListener listener;

    private final DeviceRecord deviceRecord;
    private final RecordingItem reservationInfo;
    /**
     * Read in ReservationRegisterCallback: for code 41225, a value of 5 selects the overtime
     * message instead of the same-channel conflict message.
     */
    private int channelType;

    /**
     * Null when no scalar client was available at construction; startAddTimer then skips the mount
     * wait.
     */
    private final MountMonitor cancelableTask;
    private ProgressDialog2 progressDialog;

    public TimerReservationHandler(FragmentActivity aActivity, DeviceRecord aDeviceRecord, ReservationData reservationData, ReservationInfo aReservationInfo, ResultListener aListener) {
        activity = aActivity;
        deviceRecord = aDeviceRecord;
        listener = aListener;
        channelType = reservationData.getChannelType();
        // This runs before reservationInfo is built, which works because createStorageMonitor
        // reads only activity and deviceRecord, both already assigned.
        cancelableTask = createStorageMonitor();

        // A stored channel URI wins. Otherwise a scalar URI is built from the channel id and
        // signal.
        String channelUri = reservationData.getChannelUri() != null ? reservationData.getChannelUri() : ChannelTuner.getScalarUri(reservationData.getChannelId(), reservationData.getChannelSignal(), activity);
        // MediaInfo2 fields carry the reservation: author holds the title, url the start
        // date-time, category the channel URI, rating the duration in seconds, genre the channel
        // name, and name the schedule info id.
        MediaInfo2.Builder builder = new MediaInfo2.Builder()
                .setAuthor(reservationData.getCorrectedTitle())
                .setUrl(reservationData.getCorrectedStartDateTime())
                .setCategory(channelUri)
                .setDescription("recording")
                .setRating(reservationData.getCorrectedDurSec())
                .setGenre(aReservationInfo.getChannelName())
                .setName(reservationData.getScheduleInfoId());

        // Negative event ids are left out, so the summary is set only for ids of 0 or more.
        if (reservationData.getEventId() >= 0) {
            builder.setSummary(String.valueOf(reservationData.getEventId()));
        }

        reservationInfo = new RecordingItem(builder.build());
    }

    /**
     * Only the cancelable variant wires cancel to cancelTask, so dismissing that spinner stops the
     * storage mount wait.
     */
    private void showProgress(boolean aCancelable) {
        progressDialog = new ProgressDialog2(activity);
        progressDialog.setMessage(activity.getString(R.string.IDMR_TEXT_INITIALIZING_RECORDER));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (aCancelable) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelTask();
                }
            });
        }
        progressDialog.show();
    }

    /**
     * The monitor is null when no scalar client was found, so there is nothing to cancel.
     */
    private void cancelTask() {
        if (cancelableTask == null) {
            return;
        }
        cancelableTask.cancel();
    }

    private void checkExistingReservations() {
        // The query target is converted back from the built RecordingItem rather than taken from
        // the constructor's ReservationData.
        ReservationData target = ReservationDataConverter.toReservationData(reservationInfo.getItem());
        SyncManager mgr = SyncManager.getInstance(activity);
        mgr.listReservations(deviceRecord.getUuid(), target, new ConflictCheckCallback(activity, deviceRecord.getUuid()));
    }

    /**
     * Builds the description text, then adds one block per reservation: a blank line, the title
     * (or the no-title text when empty), a newline, the weekday-formatted start, a space, and the
     * time range computed from the start and duration.
     */
    private String buildConflictMessage(List<ReservationData> conflictList) {
        StringBuilder conflictMessage = new StringBuilder();

        conflictMessage.append(activity.getString(R.string.IDMR_TEXT_CONFLICT_DESCRIPTION));

        for (ReservationData conflicted : conflictList) {
            conflictMessage.append("\n\n");
            String rsvTitle = TextUtils.isEmpty(conflicted.getCorrectedTitle()) ? activity.getString(R.string.IDMR_TEXT_TITLE_NONE) : conflicted.getCorrectedTitle();
            conflictMessage.append(rsvTitle);
            conflictMessage.append("\n");
            DateTimeHelper time = new DateTimeHelper(activity, conflicted.getCorrectedStartDateTime());
            conflictMessage.append(time.formatWithWeekday(true));
            conflictMessage.append(" ");
            conflictMessage.append(time.formatRange(true, conflicted.getCorrectedDurSec()));
        }

        return conflictMessage.toString();
    }

    public void startAddTimer() {
        ConnectUtil.FunctionType fn = ConnectUtil.FunctionType.FUNCTION_ADD_TIMER;

        DeviceConnectSequence.startWithType(activity, deviceRecord, fn, new DeviceConnectSequence.ConnectSequenceCallback() {
            @Override
            public void onResult(DeviceInitResult aResult) {
                // The activity may have finished while the connection was set up; in that case
                // nothing is shown.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (aResult != DeviceInitResult.SUCCESS) {
                    return;
                }

                // With no storage monitor, or for an item of type reminder, the mount wait is
                // skipped and the conflict check starts at once behind a non-cancelable spinner.
                if (cancelableTask == null || "reminder".equals(reservationInfo.getType())) { // do not do that for Reminder!
                    showProgress(false);
                    checkExistingReservations();
                    return;
                }

                showProgress(true);

                // CANCELED only closes the spinner and leaves the listener uncalled. ERROR with
                // code 16 clears cached recordings and shows the registration error formatted with
                // the device alias name; other ERROR codes show cannot-find-recorder. Any other
                // result reopens a non-cancelable spinner and continues to the conflict check.
                MountResultListener onResult = new MountResultListener() {
                    @Override
                    public void onResult(StorageMountResult result, int errorCode) {
                        dismissProgress();
                        switch (result) {
                        case CANCELED:
                            break;
                        case ERROR:
                            if (errorCode == 16) {
                                TvSideView app = (TvSideView)activity.getApplicationContext();
                                app.getRecordingFacade().clearAll(deviceRecord.getUuid());
                                showMessage(false, String.format(activity.getString(R.string.IDMR_TEXT_UNKNOWN_TIMER_REGIST_ERROR), deviceRecord.getClientAliasName()));
                            } else {
                                showErrorResource(false, R.string.IDMR_TEXT_CANNOT_FIND_RECORDER);
                            }
                            break;
                        default:
                            showProgress(false);
                            checkExistingReservations();
                            break;
                        }
                    }
                };
                cancelableTask.addListener(onResult);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Works on a CopyOnWriteArrayList copy, so remove is allowed while the for-each loop walks an
     * unchanging snapshot. The new item's start is parsed from reservationInfo.getTitle(), and its
     * end adds the duration times 1000 ms.
     */
    private List<ReservationData> filterConflicting(List<ReservationData> register) {
        CopyOnWriteArrayList<ReservationData> conflict = new CopyOnWriteArrayList<ReservationData>(register);
        long current = new DateTimeHelper(activity, reservationInfo.getTitle()).getTimeMillis();
        long currentEnd = current + reservationInfo.getDuration() * 1000;
        for (ReservationData rsv : conflict) {
            rsv.getCorrectedTitle();
            // Reservations on a different channel URI are kept in the returned list.
            if (!reservationInfo.getUri().equals(rsv.getChannelUri())) {
                continue;
            }
            long existing = new DateTimeHelper(activity, rsv.getCorrectedStartDateTime()).getTimeMillis();
            long existingEnd = existing + rsv.getCorrectedDurSec() * 1000;
            // Example: the new item runs 20:00 for 3600 s, so it ends at 21:00. A same-channel
            // entry at 20:30 for 1800 s overlaps, because 21:00 > 20:30 and 20:00 < 21:00, and it
            // is removed. An entry starting at 21:00 satisfies currentEnd <= existing and is kept.
            if ((currentEnd <= existing) || (current >= existingEnd)) {
                continue;
            }
            conflict.remove(rsv);
        }
        return conflict;
    }

    public class ConflictCheckCallback implements Callbacks.Callback2<RecordingKey, List<ReservationData>> {

        private final String deviceUuid;
        private final Context context;

        public ConflictCheckCallback(Context context, String deviceUuid) {
            this.context = context;
            this.deviceUuid = deviceUuid;
        }

        /**
         * If the recording service reports Japan add support for this device, the item is
         * converted with the extra true flag and goes straight to queryStatus. Otherwise
         * fetchRecording runs first, and ReservationStartCallback continues the chain.
         */
        private void startRegistration() {
            boolean takeFeedback = new ScalarClientProvider(context.getApplicationContext()).getScalarClient(deviceUuid)
                    .getRecordingService().isJapanAddSupported(deviceRecord);

            if (takeFeedback) {
                ReservationData data = ReservationDataConverter.toReservationData(reservationInfo.getItem(), true);
                SyncManager sm = SyncManager.getInstance(activity);
                sm.queryStatus(deviceRecord, data, new ReservationRegisterCallback(context, deviceUuid));
            } else {
                SyncManager sm = SyncManager.getInstance(activity);
                sm.fetchRecording(deviceRecord, reservationInfo.getId(), new ReservationStartCallback(context, deviceUuid));
            }
        }

        @Override public void onResult(final RecordingKey key, final List<ReservationData> reservations) {
            // Error codes: 403 drops the scalar connection and shows the request-failed text. 16
            // clears cached recordings for the device and then falls through to
            // cannot-find-recorder, which every other nonzero code also gets.
            if (key.getChannelId().intValue() != 0) {
                dismissProgress();
                TvSideView app = (TvSideView)context.getApplicationContext();
                RemoteClientManager manager = app.getRemoteClientManager();
                if (key.getChannelId().intValue() == 403) {
                    try {
                        manager.getScalarClient(deviceUuid).disconnect();
                    } catch (RemoteClientManager.ClientTypeException e) {
                    } catch (IllegalArgumentException e) {
                    }
                    showErrorResource(false, R.string.IDMR_TEXT_REQFAILED);
                    return;
                } else if (key.getChannelId().intValue() == 16) {
                    app.getRecordingFacade().clearAll(deviceUuid);
                }
                showErrorResource(false, R.string.IDMR_TEXT_CANNOT_FIND_RECORDER);
                return;
            }

            List<ReservationData> conflict = filterConflicting(reservations);
            // A non-empty filtered list closes the spinner and asks the user. OK reopens a spinner
            // and registers; Cancel, back or touching outside reports false.
            if (conflict.size() > 0) {
                dismissProgress();
                AlertDialog.Builder conflictBuilder = new AlertDialog.Builder(activity);
                String message = buildConflictMessage(conflict);
                conflictBuilder.setMessage(message);
                conflictBuilder.setCancelable(true);
                conflictBuilder.setPositiveButton(activity.getString(R.string.IDMR_TEXT_OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgress(false);
                                startRegistration();
                            }
                        });
                conflictBuilder.setNegativeButton(activity.getString(R.string.IDMR_TEXT_CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                notifyListener(false);
                            }
                        });
                conflictBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        notifyListener(false);
                    }
                });
                Dialog dialog = conflictBuilder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else  { // no conflict
                startRegistration();
            }
        }

    }

    public class ReservationStartCallback implements Callbacks.Callback1<RecordingKey> {
        private final String deviceUuid;
        private final Context context;

        public ReservationStartCallback(Context context, String deviceUuid) {
            this.context = context;
            this.deviceUuid = deviceUuid;
        }

        /**
         * Runs after fetchRecording. A nonzero id ends the chain with a dialog: 403 disconnects
         * and shows request-failed, 41200 or 41201 shows already-removed, 16 clears cached
         * recordings, and any other code shows cannot-find-recorder.
         */
        @Override public void onResult(RecordingKey key) {
            if (key.getChannelId().intValue() != 0) {
                dismissProgress();
                TvSideView app = (TvSideView)context.getApplicationContext();
                RemoteClientManager manager = app.getRemoteClientManager();
                if (key.getChannelId().intValue() == 403) {
                    try {
                        manager.getScalarClient(deviceUuid).disconnect();
                    } catch (RemoteClientManager.ClientTypeException e) {
                    } catch (IllegalArgumentException e) {
                    }
                    showErrorResource(false, R.string.IDMR_TEXT_REQFAILED);
                } else if (key.getChannelId().intValue() == 41200 || key.getChannelId().intValue() == 41201) {
                    showErrorResource(false, R.string.IDMR_TEXT_TIMER_PROGRAM_ALREADY_REMOVED);
                } else {
                    if (key.getChannelId().intValue() == 16) {
                        app.getRecordingFacade().clearAll(deviceUuid);
                    }
                    showErrorResource(false, R.string.IDMR_TEXT_CANNOT_FIND_RECORDER);
                }
                return;
            }

            // On success the item is converted with the single-argument overload, without the flag
            // used on the direct path, and then submitted through queryStatus.
            ReservationData reservationData = ReservationDataConverter.toReservationData(reservationInfo.getItem());
            SyncManager sm = SyncManager.getInstance(activity);
            sm.queryStatus(deviceRecord, reservationData, new ReservationRegisterCallback(context, deviceUuid));
        }
    }

    public class ReservationRegisterCallback implements Callbacks.Callback2<RecordingKey, Integer> {
        private final String deviceUuid;
        private final Context context;

        public ReservationRegisterCallback(Context context, String deviceUuid) {
            this.context = context;
            this.deviceUuid = deviceUuid;
        }

        @Override
        public void onResult(RecordingKey key, Integer dfu) {
            // A nonzero id chooses a specific message through the switch. 403 also disconnects the
            // client; unlisted codes, 16 included, show cannot-find-recorder, and 16 also clears
            // cached recordings first.
            if (key.getChannelId().intValue() != 0) {
                dismissProgress();
                TvSideView app = (TvSideView)context.getApplicationContext();
                RemoteClientManager manager = app.getRemoteClientManager();
                switch (key.getChannelId()) {
                    case 41224:
                        showErrorResource(false, R.string.ite6_8_command_error);
                        break;
                    case 41225:
                        if (channelType == 5) {
                            showErrorResource(false, R.string.IDMR_TEXT_OVERTIME_MSG);
                        } else {
                            showErrorResource(false, R.string.IDMR_TEXT_SAME_CHANNEL_IN_CONFLICT_DESCRIPTION);
                        }
                        break;
                    case 41229:
                        showErrorResource(false, R.string.IDMR_TEXT_SYNC_ERROR_NOT_ENOUGH_TUNER);
                        break;
                    case 41233:
                        showErrorResource(false, R.string.IDMR_TEXT_SAME_TIME_IN_CONFLICT_DESCRIPTION);
                        break;
                    case 41234:
                        showErrorResource(false, R.string.IDMR_TEXT_SYNC_ERROR_NOT_ALL_TUNER_USABLE);
                        break;
                    case 41235:
                        showErrorResource(false, R.string.IDMR_TEXT_SYNC_ERROR_RECORDING_ENGINE_NO_RESPONSE);
                        break;
                    case 403:
                        try {
                            manager.getScalarClient(deviceUuid).disconnect();
                        } catch (RemoteClientManager.ClientTypeException e) {
                        } catch (IllegalArgumentException e) {
                        }
                        showErrorResource(false, R.string.IDMR_TEXT_REQFAILED);
                        break;
                    default:
                        if (key.getChannelId().intValue() == 16) {
                            app.getRecordingFacade().clearAll(deviceUuid);
                        }
                        showErrorResource(false, R.string.IDMR_TEXT_CANNOT_FIND_RECORDER);
                        break;
                }
                return;
            }

            // The sync list holds only this reservation's device uuid.
            ArrayList<String> deviceList = new ArrayList();
            deviceList.add(deviceRecord.getUuid());
            SyncManager sm = SyncManager.getInstance(context);
            sm.syncDevices(deviceList, new DeviceRegisterCallback(context, deviceUuid));
        }
    }

    public class DeviceRegisterCallback implements Callbacks.Callback2<RecordingKey, DeviceRecord> {
        private final String deviceUuid;
        private final Context context;

        public DeviceRegisterCallback(Context context, String deviceUuid) {
            this.context = context;
            this.deviceUuid = deviceUuid;
        }

        @Override public void onResult(final RecordingKey key, final DeviceRecord device) {
            // The dialog and store updates run on the activity's main thread.
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    int errorCode = key.getChannelId();
                    dismissProgress();
                    // Success needs both a zero code and a non-null device. This is the only path
                    // that reports true to the listener, and it also records the device as the
                    // last one controlled.
                    if (errorCode == 0 && device != null) {
                        LastControlDeviceStore store = new LastControlDeviceStore(context);
                        store.setLastControlDevice(deviceUuid);
                        showErrorResource(true, R.string.IDMR_TEXT_TIMER_PROGRAM_REGISTERED);
                        return;
                    }
                    if (errorCode == 16) {
                        TvSideView app = (TvSideView)activity.getApplicationContext();
                        app.getRecordingFacade().clearAll(deviceUuid);
                    }
                    // Any other outcome shows the already-removed text and reports false; code 16
                    // first clears cached recordings.
                    showErrorResource(false, R.string.IDMR_TEXT_TIMER_PROGRAM_ALREADY_REMOVED);
                }
            });
        }
    }

    /**
     * Returns null when the activity, application, client manager, device record or scalar client
     * is missing, or when the client lookup throws IllegalArgumentException.
     */
    private MountMonitor createStorageMonitor() {
        TvSideView app = activity != null ? (TvSideView)activity.getApplication() : null;
        RemoteClientManager manager = app != null ? app.getRemoteClientManager() : null;

        try {
            ScalarClient client = (manager != null && deviceRecord != null ? manager.getScalarClient(deviceRecord.getUuid()) : null);
            if (client != null) {
                return new UsbRecordingStorageMonitor(client);
            }
        } catch (IllegalArgumentException e) {
            String uuid = "Unregistered Device UUID: " + (deviceRecord != null ? deviceRecord.getUuid() : null);
        }

        return null;
    }

    private void dismissProgress() {
        // The dismiss call is skipped while the activity is finishing, but the field is still
        // cleared.
        if (activity != null && !activity.isFinishing() && isProgressShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public interface ResultListener {

        void onResult(boolean success);
    }

    private void notifyListener(boolean resumeMessage) {
        ResultListener l = listener;
        if (l != null) {
            l.onResult(resumeMessage);
        }
    }

    /**
     * Resolves the string resource and delegates, so both message forms share the same dialog and
     * reporting rules.
     */
    private void showErrorResource(boolean resume, int msgId) {
        showMessage(resume, activity.getString(msgId));
    }

    private void showMessage(final boolean resume, String msg) {
        // With a finishing activity no dialog is shown, so the listener is not notified on this
        // path.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setCancelable(true);
        // The OK button and cancel (back or touching outside) both pass the same flag, so either
        // way of closing the dialog reports once to the listener.
        builder.setPositiveButton(R.string.IDMR_TEXT_OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        notifyListener(resume);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                notifyListener(resume);
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}

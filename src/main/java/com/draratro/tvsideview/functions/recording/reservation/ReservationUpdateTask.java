/*
 * Sends a changed timer reservation to a recorder and resynchronises the device on success, first
 * connecting to it if remote access is not yet registered. The constructor fills one RecordingInfo
 * from the schedule id and the reservation item, and both send and the conflict lookup use that
 * same object. connectThenReserve initialises the device, connects over DLNA and waits 500 ms
 * before calling reserve(false). reserve maps each SOAP status to a message. On a conflict it
 * fetches the clashing programs and asks the user, and on confirmation it calls itself again with
 * replace set to true.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import app.permission.PhonePermissionDialog;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording.core.XsrsClientProvider;
import app.recording5.RecordingInfo;
import app.remoteui.RemoteUiFactory;
import app.sync.SyncManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.common.remoteaccess.DlnaProxy;
import com.draratro.tvsideview.common.remoteaccess.RAError;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.ui.fragment.RemoteInitializeModel;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

import java.util.List;

public class ReservationUpdateTask extends ReservationTask {

    public static final String TAG = "t";

    /**
     * The boolean is the success value the base Callback receives, passed through by the wrapper
     * in the constructor.
     */
    public interface ReservationUpdateCallback {
        void onResult(boolean updated);
    }

    /**
     * Built once in the constructor and sent unchanged on every attempt, including the replacing
     * retry after a conflict.
     */
    public RecordingInfo reservation;

    public ReservationUpdateTask(FragmentActivity activity, DeviceRecord device, ReservationData reservationData, ReservationInfo item, final ReservationUpdateCallback callback) {
        // Adapts the public callback to the base Callback; a null callback is allowed and drops
        // the result.
        super(activity, device, reservationData, new Callback() {
            @Override
            public void onResult(boolean success) {
                if (callback != null) {
                    callback.onResult(success);
                }
            }
        });
        // Copies the schedule id and the item's values into the setters as written. send forwards
        // this object to setReservation, so moving a value to a different setter changes what the
        // device receives.
        reservation = new RecordingInfo();
        reservation.setTitle(reservationData.getScheduleInfoId());
        reservation.setGenre(item.getChannelName());
        reservation.setMetaId(item.getName());
        reservation.setFolderId(item.getDate());
        reservation.setDescription(item.getStartTime());
        reservation.setUrl(item.getServiceId());
        reservation.setImagePath(item.getDeviceUuid());
        reservation.setVideoCodec(item.getDeviceName());
        // The recording code is set only for an enabled item; for a disabled item it keeps
        // whatever value RecordingInfo starts with.
        if(item.isEnabled()){
            reservation.setRecordingCode("2200");
        }
    }

    public void connectThenReserve() {
        showProgress();

        // Registered devices go straight to a non-replacing reserve; otherwise the device is
        // initialised and connected first, and each failure branch hides progress.
        if (remoteAccess.isRegisteredRecord(deviceRecord)) {
            reserve(false);
        } else {
            final RemoteUiNotificationsInterface uiNotifications = RemoteUiFactory.create(activity);
            RemoteInitializeModel.initialize(activity, uiNotifications, deviceRecord.getUuid(), new RemoteInitializeModel.ResultListener() {
                @Override
                public void onFinished(RemoteInitializeModel.RemoteInitResult result) {
                    if (RemoteInitializeModel.RemoteInitResult.success == result) {
                        TelepathyConnectUtil tcu = TelepathyConnectUtil.getInstance(activity);
                        tcu.connectDlnaChecked(deviceRecord.getTelepathyDeviceId(), new DlnaProxy.ConnectCallback() {
                            @Override
                            public void onConnected(ConnectionType ctype) {
                                deviceRecord.setConnectionType(ctype);

                                // A fresh Handler is made on the thread delivering onConnected,
                                // which must have a Looper; the 500 ms wait comes before the
                                // first, non-replacing attempt.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        reserve(false);
                                    }
                                }, 500L);
                            }

                            @Override
                            public void onError2(RAError raError) {
                                hideProgress();

                                String msg = String.format(activity.getString(R.string.MSG_APP_X_CANNOT_USE_X), deviceRecord.getClientAliasName());
                                showMessage(msg, false);
                            }
                        });
                    } else if (RemoteInitializeModel.RemoteInitResult.access_denied == result) {
                        hideProgress();
                        // Progress is hidden before the code-entry dialog; the task ends through
                        // responseInterface when the user answers.
                        uiNotifications.showNumberInput(responseInterface, activity.getString(R.string.TEXT_CONFIRM_REGISTRATION_TYPE_SIREN_CODE), R.string.TEXT_SIREN_CODE,
                                -1, -1, false);
                    } else if (RemoteInitializeModel.RemoteInitResult.system_permission_error == result) {
                        hideProgress();
                        String messageInfo = PhonePermissionDialog.getRationaleMessage(activity, deviceRecord);
                        showErrorWithLink(messageInfo, HelpLinkAddress.getFaq68Url(), false);
                    } else {
                        hideProgress();
                        String messageInfo = String.format(activity.getString(R.string.MSG_APP_X_CANNOT_USE_X), deviceRecord.getClientAliasName());
                        showMessage(messageInfo, false);
                    }
                }

                @Override
                public void onCancel() {
                    hideProgress();
                    String msg = String.format(activity.getString(R.string.MSG_APP_X_CANNOT_USE_X), deviceRecord.getClientAliasName());
                    showMessage(msg, false);
                }

            }, false);
        }
    }

    /**
     * Dialog_POSITIVE unregisters remote access and finishes in the unregister callback whatever
     * its result; any other answer finishes at once. Both paths call finish(false, true).
     */
    private RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface responseInterface = new RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface() {
        @Override
        public boolean onTextResult(Type type, String text) {
            // Dummy
            return false;
        }

        @Override
        public boolean onIndexResult(Type type, int index) {
            switch (type) {
                case Dialog_POSITIVE:
                    remoteAccess.unregisterRemoteAccess(deviceRecord,
                            RemoteAccessClientType.Unregister_With_SubSystem, new RemoteAccessListener.RegistrationCallback() {
                                @Override
                                public void onResult(DeviceRecord cd, final RemoteAccessListener.RARegResult result) {
                                    finish(false, true);
                                }
                            });
                    break;
                default:
                    finish(false, true);
                    break;
            }
            return false;
        }
    };

    /**
     * Sends the reservation as a change of the schedule it names (X_UpdateRecordSchedule).
     */
    public void send(XsrsClient client, boolean replace, XsrsCallbacks.StringResultListener listener) {
        // Passes the shared reservation and the replace flag unchanged, and the listener receives
        // either a string result or a status.
        client.setReservation(reservation, replace, listener);
    }

    /**
     * @param replace Whether the reservation is to replace conflicting ones.
     */
    public void reserve(final boolean replace) {
        // With a null client no request is made; progress is hidden and the generic cannot-use
        // message is shown.
        final XsrsClient client = new XsrsClientProvider(activity.getApplicationContext()).getXsrsClient(deviceRecord.getUuid());

        if (client == null) {
            hideProgress();
            String msg = String.format(activity.getString(R.string.MSG_APP_X_CANNOT_USE_X), deviceRecord.getClientAliasName());
            showMessage(msg, false);
            return;
        }
        // replace is false on the first attempt and true only on the retry after the user confirms
        // a conflict.
        send(client, replace, new XsrsCallbacks.StringResultListener() {
            @Override
            public void onResult(String rsvId) {
                // A successful change triggers a device sync. Progress stays up until the sync
                // answers, and only then is the completed message shown.
                SyncManager.getInstance(activity).startSync(deviceRecord.getUuid(), new Callbacks.Callback2<RecordingKey, DeviceRecord>() {
                    @Override
                    public void onResult(RecordingKey key, DeviceRecord device) {
                        hideProgress();
                        showMessageResource(R.string.MSG_COMPLETED_RESERVATION, true);
                    }
                });
            }

            @Override
            public void onStatus(SoapStatus status) {
                // The branches that break fall through to the hideProgress after the switch, while
                // the warning and conflict branches return before reaching it.
                switch (status) {
                    // ALERT:Media alert (HDD remain not enough)
                    case WARNING_MEDIA_ALERT_HDD_REMAIN_NOT_ENOUGH:
                        // ALERT:Media alert (SQV or USBHDD)
                    case WARNING_MEDIA_ALERT_SQV_USBHDD:
                        // Both media warnings share this branch. SQV_USBHDD picks the
                        // connect-another-HDD text and HDD_REMAIN_NOT_ENOUGH picks the low-space
                        // text, both passed with true like the success messages.
                        showWarningResource(status == SoapStatus.WARNING_MEDIA_ALERT_SQV_USBHDD ? R.string.MSG_ALERTED_MEDIA_SQV_TRY_CONNECTING_ANOTHER_HDD
                                : R.string.MSG_ALERTED_MEDIA_HDD_REMAIN_NOT_ENOUGH, true);
                        return;
                    // INVALID_VALUE:Invalid value
                    case ERR_XSRS_INVALID_VALUE:
                        showMessageResource(R.string.MSG_RESERVATION_FAILURE, false);
                        break;
                    // NO_SUCH_RECORD_SCHEDULE_ID:Specified record schedule does not exist.
                    case ERR_XSRS_NO_SUCH_RECORD_SCHEDULE_ID:
                        showMessageResource(R.string.MSG_CANNOT_ACCESS_TIMER_FROM_RECEIVER_PROGRAM_REMOVED, false);
                        break;
                    // SAME_PROGRAM_ALREADY_RESERVED:Program is already reserved.
                    case ERR_XSRS_SAME_PROGRAM_ALREADY_RESERVED:
                        showMessageResource(R.string.MSG_PROGRAM_RESERVED_UNABLE_TO_SOLVE_CONFLICT, false);
                        break;
                    // TOO_MANY_RECORD_SCHEDULE:Record schedules are full.
                    case ERR_XSRS_TOO_MANY_RECORD_SCHEDULE:
                        showError(activity.getString(R.string.MSG_CANNOT_RESERVE_NO_EMPTY_SPACE), false);
                        break;
                    // ALREADY_RECORDING:The target is actively recording.
                    case ERR_XSRS_RECORD_SCHEDULE_ACTIVELY_RECORDING:
                        showMessageResource(R.string.MSG_CANT_COPY_RECORDED, false);
                        break;
                    // CANNOT_PROCESS_REQUEST:The request could not be processed.
                    case ERR_XSRS_CANNOT_PROCESS_REQUEST:
                        showMessageResource(R.string.MSG_NO_RESPONSE_FROM_DMR_TRY_AGAIN_LATER, false);
                        break;
                    // SYSTEM_STARTING_UP:The system is starting up.
                    case ERR_XSRS_SYSTEM_STARTING_UP:
                        showMessageResource(R.string.MSG_NO_RESPONSE_FROM_DMR_TRY_AGAIN_LATER, false);
                        break;
                    // PROTECTED_CONTENT:Protected contents
                    case ERR_XSRS_PROTECTED_CONTENT:
                        showError(activity.getString(R.string.ALERTED_PROTECTED_CONTENT), false);
                        break;
                    // CONFLICT:Conflict
                    case ERR_XSRS_CONFLICT:
                        // Check for conflict programs
                        client.getReservation(reservation, new XsrsCallbacks.ProgramListListener() {
                            @Override
                            public void onPrograms(List<RecordingInfo> conflicts) {
                                ReservationDialogs.showTargetDialog(conflicts, activity, new ReservationDialogs.DialogCallback() {
                                    @Override
                                    public void onConfirmed() {
                                        reserve(true);
                                    }

                                    @Override
                                    public void onCancelled() {
                                        hideProgress();
                                        finish(false, false); // Canceled by user
                                    }
                                });
                            }

                            @Override
                            public void onStatus(SoapStatus status) {
                                // Conflicts detected but could not fetch them, assume that they exist
                                ReservationDialogs.showTargetDialog(null, activity, new ReservationDialogs.DialogCallback() {
                                    @Override
                                    public void onConfirmed() {
                                        reserve(true);
                                    }

                                    @Override
                                    public void onCancelled() {
                                        hideProgress();
                                        finish(false, false); // Canceled by user
                                    }
                                });
                            }
                        });
                        // Returning here keeps progress visible while the lookup and dialog are
                        // pending; the dialog's cancel branch hides it.
                        return;
                    default:
                        // Any unlisted status falls back to the generic update-failed message.
                        showMessageResource(R.string.reservation_update_failed, false);
                        break;
                }

                // Reached only by the branches that break, so each error shown there also leaves
                // progress hidden.
                hideProgress();
            }
        });
    }
}

/*
 * Cancels one timer reservation on a recorder and then resynchronises that device, first making a
 * remote-access connection if the device is not yet registered. connectThenUpdate shows progress
 * and then either goes straight to updateSchedule or runs remote initialisation, a DLNA connect
 * and a 500 ms wait before calling it. Each failure branch hides progress; most show a message,
 * while the access-denied branch hands off to a code-entry dialog whose answer ends the task
 * through responseInterface. updateSchedule sends cancelRecording and, once it completes, waits
 * DELAY_MS before starting a sync, so progress stays visible until the sync reports back.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import app.permission.PhonePermissionDialog;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording.core.XsrsClientProvider;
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

public class ReservationDeleteTask extends ReservationTask {

    public static final String TAG = "r";

    /**
     * Despite the parameter name, it receives the success flag that the wrapper built in the
     * constructor passes through.
     */
    public interface ReservationDeleteCallback {
        void onResult(boolean reserved);
    }

    /**
     * Milliseconds between a completed cancel and the start of the sync in onCompleted; this is
     * separate from the fixed 500 ms wait used after a DLNA connect.
     */
    public static final int DELAY_MS = 300;

    /**
     * Created in the constructor with the no-argument Handler, so it posts to the looper of the
     * thread that built the task. That thread must have a Looper, and both delayed runnables run
     * on it.
     */
    public Handler handler;

    public ReservationDeleteTask(FragmentActivity activity, DeviceRecord device, ReservationData data, final ReservationDeleteCallback callback) {
        // Adapts the public callback to the base Callback; a null callback is allowed and simply
        // drops the result.
        super(activity, device, data, new Callback() {
            @Override
            public void onResult(boolean success) {
                if (callback != null) {
                    callback.onResult(success);
                }
            }
        });
        handler = new Handler();
    }

    public void connectThenUpdate() {
        showProgress();
        // Registered devices skip initialisation entirely; the progress shown above is hidden
        // later by updateSchedule's outcome handlers.
        if (remoteAccess.isRegisteredRecord(deviceRecord)) {
            updateSchedule();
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
                                // Stores the negotiated connection type on the shared device
                                // record, then waits 500 ms on handler before calling
                                // updateSchedule.
                                deviceRecord.setConnectionType(ctype);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateSchedule();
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
                        // Progress is hidden before the code-entry dialog opens; from here the
                        // task ends through responseInterface, not through this listener.
                        uiNotifications.showNumberInput(responseInterface, activity.getString(R.string.TEXT_CONFIRM_REGISTRATION_TYPE_SIREN_CODE), R.string.TEXT_SIREN_CODE,
                                -1, -1, false);
                    } else if (RemoteInitializeModel.RemoteInitResult.system_permission_error == result) {
                        hideProgress();
                        String messageInfo = PhonePermissionDialog.getRationaleMessage(activity, deviceRecord);
                        // A permission failure shows the rationale with a help link instead of the
                        // generic cannot-use message.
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
     * Handles the answer to the code-entry dialog, and text results are ignored. Dialog_POSITIVE
     * first unregisters remote access and finishes in the unregister callback, whatever its
     * result. Any other type finishes at once, and both paths call finish(false, true).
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
     * Reached either directly or from the delayed runnable. It looks up the client by the device
     * UUID and cancels the schedule named by reservationData's schedule info id.
     */
    public final void updateSchedule() {
        final XsrsClient client = new XsrsClientProvider(activity.getApplicationContext()).getXsrsClient(deviceRecord.getUuid());

        if (client == null) {
            hideProgress();
            String msg = String.format(activity.getString(R.string.MSG_APP_X_CANNOT_USE_X), deviceRecord.getClientAliasName());
            showMessage(msg, false);
            return;
        }
        client.cancelRecording(reservationData.getScheduleInfoId(), new XsrsCallbacks.CompletionListener() {
            @Override
            public void onStatus(SoapStatus status) {
                hideProgress();
                // Progress is hidden before any message. The two device-busy statuses share the
                // try-again-later error, while any other status, such as ERR_XSRS_INVALID_VALUE,
                // falls to the cannot-cancel message.
                switch (status) {
                    case ERR_XSRS_SYSTEM_STARTING_UP:
                        showError(activity.getString(R.string.MSG_NO_RESPONSE_FROM_DMR_TRY_AGAIN_LATER), false);
                        break;
                    case ERR_XSRS_CANNOT_PROCESS_REQUEST:
                        showError(activity.getString(R.string.MSG_NO_RESPONSE_FROM_DMR_TRY_AGAIN_LATER), false);
                        break;
                    default:
                        showMessageResource(R.string.MSG_CANNOT_CANCEL_RESERVATION, false);
                        break;
                }
            }

            @Override
            public void onCompleted() {
                // Sync the device after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Progress stays up through the delay and the sync. It is hidden, and the
                        // canceled message shown, only when the sync callback fires, whatever key
                        // and device it reports.
                        SyncManager.getInstance(activity).startSync(deviceRecord.getUuid(), new Callbacks.Callback2<RecordingKey, DeviceRecord>() {
                            @Override
                            public void onResult(RecordingKey key, DeviceRecord device) {
                                hideProgress();
                                showMessageResource(R.string.MSG_CANCELED_RESERVATION, true);
                            }
                        });
                    }
                }, DELAY_MS);
            }
        });
    }
}

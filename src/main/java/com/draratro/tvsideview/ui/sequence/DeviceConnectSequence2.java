/*
 * Connects to a TV and switches it to a channel. Two older device types get the switch key sent at
 * once. Every other type first runs the device init flow. On success it sends a HIT key, shows a
 * progress dialog and, 3 seconds later, sends the channel's signal key and closes the dialog. The
 * delayed task sends nothing if the user cancelled the dialog, because the dialog's cancel
 * listener and the task share the cancelled flag.
 */
package com.draratro.tvsideview.ui.sequence;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

import java.util.Objects;

import app.dialog.ProgressDialog2;
import pinentry.DeviceErrorMessages;

public class DeviceConnectSequence2 {
    public static final String TAG = "h";
    public final Context context;
    public final ScalarClient scalarClient;
    public final DeviceRecord deviceRecord;
    public final RemoteUiNotificationsInterface remoteUi;
    public final String channelName;
    public final BroadcastingTypeManager.BroadcastingType broadcastingType;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the delayed task
     * runs there. The sequence must therefore be built on a thread that has a looper.
     */
    public final Handler handler = new Handler();
    /**
     * Set only by the progress dialog's cancel listener and read by DismissDelayTask. It is never
     * reset, so one cancel suppresses the pending signal key for the life of this instance.
     */
    public boolean cancelled = false;
    public ProgressDialog2 progressDialog;

    public static void start(Context context, ScalarClient scalarClient, DeviceRecord deviceRecord, String channelName,
            BroadcastingTypeManager.BroadcastingType broadcastingType, RemoteUiNotificationsInterface remoteUi) {
        DeviceConnectSequence2 sequence = new DeviceConnectSequence2(context, scalarClient, deviceRecord, channelName, broadcastingType, remoteUi);
        sequence.connect();
    }

    public DeviceConnectSequence2(Context context, ScalarClient scalarClient, DeviceRecord deviceRecord, String channelName,
            BroadcastingTypeManager.BroadcastingType broadcastingType, RemoteUiNotificationsInterface remoteUi) {
        this.context = context;
        this.deviceRecord = deviceRecord;
        this.remoteUi = remoteUi;
        this.scalarClient = scalarClient;
        this.channelName = channelName;
        this.broadcastingType = broadcastingType;
    }

    /**
     * BRAVIA2013 and BRAVIA2014 skip the init flow and get the switch key for the broadcast type
     * right away. All other types go through requestDeviceInit.
     */
    public final void connect() {
        if (deviceRecord.getDeviceType() == DeviceType.BRAVIA2013 || deviceRecord.getDeviceType() == DeviceType.BRAVIA2014) {
            scalarClient.sendIrKey(channelName, BroadcastingTypeManager.getSwitchKey(broadcastingType));
        } else {
            requestDeviceInit();
        }
    }

    /**
     * SUCCESS leads to the HIT key plus the timed dialog. CANCEL ends silently. Any other result
     * is turned into a readable init error and shown through remoteUi.
     */
    public final void requestDeviceInit() {
        ScalarConnectFlow.startAndWait(context, deviceRecord.getUuid(), new ScalarConnectFlow.ResultListener() {
            @Override
            public void onComplete(DeviceInitResult result) {
                Objects.toString(result);
                switch (result) {
                    case SUCCESS:
                        sendHitLog();
                        showAndScheduleDismiss();
                        break;
                    case CANCEL:
                        break;
                    default:
                        remoteUi.showMessage(DeviceErrorMessages.getInitErrorMessage(context, result, deviceRecord));
                        break;
                }
            }
        });
    }

    public final void sendHitLog() {
        scalarClient.sendKey("Tv", Control.HIT, 1);
    }

    /**
     * The dialog stays up for the 3000 ms delay. It is closed by DismissDelayTask, or earlier if
     * the user cancels it.
     */
    public final void showAndScheduleDismiss() {
        showProgressDialog();
        handler.postDelayed(new DismissDelayTask(), 3000L);
    }

    public final void showProgressDialog() {
        // Created lazily on the first call and reused afterwards, so repeated calls show the same
        // dialog instead of stacking new ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog2(context);
            progressDialog.setMessage(context.getString(R.string.device_connect_progress));
            progressDialog.setIndeterminate(true);
            // Being cancelable lets a back press close the dialog, and that cancel is what stops
            // the delayed signal key.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    markCancelled();
                }
            });
        }
        progressDialog.show();
    }

    public final void dismissProgress() {
        // Guards both null and not-showing, so the call is harmless when the dialog was never
        // created or was already cancelled.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public final void markCancelled() {
        cancelled = true;
    }

    /**
     * An inner class, so it reads channelName, broadcastingType and cancelled from the enclosing
     * sequence at run time, not when it was posted.
     */
    public class DismissDelayTask implements Runnable {
        public DismissDelayTask() {
        }

        @Override
        public void run() {
            // After a cancel, both the key and the dismiss are skipped, since the cancel has
            // already closed the dialog.
            if (!cancelled) {
                String channelName1 = DeviceConnectSequence2.this.channelName;
                BroadcastingTypeManager.BroadcastingType broadcastingType1 = DeviceConnectSequence2.this.broadcastingType;
                // A null broadcastingType sends a null key instead of failing here.
                scalarClient.sendIrKey(channelName1, broadcastingType1 != null ? broadcastingType1.getSignalKey() : null);
                dismissProgress();
            }
        }
    }
}

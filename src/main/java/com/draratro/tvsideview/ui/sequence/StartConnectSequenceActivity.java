/*
 * Starts the remote-control connection flow. On creation it activates the shared connection
 * controller and starts network monitoring. If remote devices are registered it waits for one; if
 * none are, it opens settings to register one. While waiting, a progress dialog is shown, and
 * either a 5-second timer or the detection of a registered device triggers a single switch to the
 * device-selection screen. Picking a device opens the remote screen, while any cancel kills the
 * connection and other services and finishes. Every callback holds the activity only through a
 * weak reference, so a pending timer or listener does not keep it reachable.
 */
package com.draratro.tvsideview.ui.sequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.ConnectionServiceKiller;
import com.draratro.tvsideview.common.OtherServiceKiller;
import com.draratro.tvsideview.common.connection.ConnectionController;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.ObservationController;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.DeviceSelectionHelper;
import com.draratro.tvsideview.functions.remote.RemoteActivity;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.viewpagerindicator.R;
import widget.ProgressDialogHolder;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StartConnectSequenceActivity extends BaseActivity {

    public static final String TAG = "StartConnectSequenceActivity";

    public static final int REQUEST_CODE_SETTINGS = 0;

    /**
     * Shared controller taken from the application in onCreate. While it is null, hasRemoteDevices
     * reports no devices.
     */
    public ConnectionController connectionController;

    /**
     * Created in startConnection only after the timer and detection listener are registered.
     * DismissRunnable closes it.
     */
    public ProgressDialogHolder progressDialog;

    /**
     * Set once by cancelAndFinish or the first handleTimeout. Both write it under the activity's
     * monitor, so later timeouts or detections become no-ops.
     */
    public boolean finishing;

    /**
     * The flag is raised under the lock before the services are killed, so a timer or detection
     * that fires during shutdown does not open device selection.
     */
    public void cancelAndFinish() {
        synchronized (this) {
            finishing = true;
        }
        ConnectionServiceKiller.getInstance().kill();
        OtherServiceKiller.getInstance().kill();
        finish();
    }

    /**
     * Callers in hasRemoteDevices and onCreate also treat a null result as having no devices.
     */
    public final List<DeviceRecord> loadRemoteDevices() {
        return DeviceRecordUtil.getDeviceRecords(this, DeviceRecordUtil.FuntionCategory.REMOTE);
    }

    /**
     * One or more records gives true. A null list, an empty list or an unset controller gives
     * false.
     */
    public final boolean hasRemoteDevices() {
        if (connectionController == null) {
            return false;
        }
        List<DeviceRecord> list = loadRemoteDevices();
        if (list == null || list.size() == 0) {
            return false;
        }

        return true;
    }

    public final void showDeviceSelection() {

        // The listener reports the user's choice or a cancel back to this activity.
        SelectDeviceSequence.start(this, loadRemoteDevices(), new SelectDeviceListener(this));
    }

    public static class SelectDeviceListener implements SelectDeviceSequence.Callback {

        public final WeakReference<StartConnectSequenceActivity> activityRef;

        public SelectDeviceListener(StartConnectSequenceActivity activity) {
            activityRef = new WeakReference<StartConnectSequenceActivity>(activity);
        }

        @Override
        public void onDeviceSelected(DeviceRecord deviceRecord) {
            StartConnectSequenceActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Marks the chosen device as selected before launching the remote screen. The same
            // UUID is also passed to that screen as an extra.
            new DeviceSelectionHelper(activity).selectDevice(deviceRecord.getUuid());
            Intent intent = new Intent(activity, RemoteActivity.class);
            // If RemoteActivity is already in the task, the activities above it are cleared
            // instead of stacking a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_UUID", deviceRecord.getUuid());
            activity.startActivity(intent);
            activity.cancelAndFinish();
        }

        /**
         * Initialization results are not used by this flow.
         */
        @Override
        public void onDeviceInitialized(DeviceRecord deviceRecord, DeviceInitResult result) {
        }

        @Override
        public void onCancelled(DeviceRecord deviceRecord) {
            StartConnectSequenceActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.cancelAndFinish();
        }
    }

    /**
     * Only the first call gets through. For example, a detection at 2 s sets finishing, and the
     * timer firing at 5 s then returns at once. The work is posted to the UI thread because
     * TimerTask runs on the Timer's own thread.
     */
    public final synchronized void handleTimeout() {
        if (finishing) {
            return;
        }
        finishing = true;
        runOnUiThread(new DismissRunnable(this));
    }

    public static class DismissRunnable implements Runnable {

        public final WeakReference<StartConnectSequenceActivity> activityRef;

        public DismissRunnable(StartConnectSequenceActivity activity) {
            activityRef = new WeakReference<StartConnectSequenceActivity>(activity);
        }

        @Override
        public void run() {
            StartConnectSequenceActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The dialog is dismissed first. Selection is skipped if the activity is already
            // closing, such as after a cancel.
            activity.progressDialog.dismiss();
            if (activity.isFinishing()) {
                return;
            }
            activity.showDeviceSelection();
        }
    }

    /**
     * Runs once on the Timer thread after the delay set in startConnection.
     */
    public static class TimeoutTask extends TimerTask {

        public final WeakReference<StartConnectSequenceActivity> activityRef;

        public TimeoutTask(StartConnectSequenceActivity activity) {
            activityRef = new WeakReference<StartConnectSequenceActivity>(activity);
        }

        @Override
        public void run() {
            StartConnectSequenceActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleTimeout();
        }
    }

    public final void startConnection() {

        List<DeviceRecord> list = loadRemoteDevices();
        // 登録リモートデバイスのどれかに接続している場合は、登録デバイス選択画面で表示＆直接接続する
        for (DeviceRecord dr : list) {
            // A registered device that is already connected skips the wait, the timer and the
            // dialog entirely.
            boolean isConnected = connectionController.isConnected(dr.getUuid());
            if (isConnected) {
                showDeviceSelection();
                return;
            }
        }

        Timer timer = new Timer();
        // After 5000 ms the selection screen opens even if no registered device has been found.
        timer.schedule(new TimeoutTask(this), 5000l);

        // A failure to start monitoring is ignored here, as it is in onCreate.
        try {
            connectionController.startNetworkMonitoring();
        } catch (ObservationController.NetworkMonitoringStateException e) {
        }

        // Every found device is matched against the registered list. A match ends the wait early
        // through handleTimeout.
        connectionController.setDeviceDetectionListener(new DeviceDetectionListener(this));

        progressDialog = new ProgressDialogHolder(this);
        progressDialog.setMessage(this.getText(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING)
                .toString());
        progressDialog.enableProgress(true);
        progressDialog.setCancelable(true);
        // Cancelling the dialog, for example with the back key, ends the whole sequence through
        // cancelAndFinish.
        progressDialog.setOnCancelListener(new CancelListener(this));
        progressDialog.show();
    }

    public static class CancelListener implements DialogInterface.OnCancelListener {

        public final WeakReference<StartConnectSequenceActivity> activityRef;

        public CancelListener(StartConnectSequenceActivity activity) {
            activityRef = new WeakReference<StartConnectSequenceActivity>(activity);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            StartConnectSequenceActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.cancelAndFinish();
        }
    }

    public static class DeviceDetectionListener implements DeviceDetectionAssistant.DetectionListener {

        public final WeakReference<StartConnectSequenceActivity> activityRef;

        public DeviceDetectionListener(StartConnectSequenceActivity activity) {
            activityRef = new WeakReference<StartConnectSequenceActivity>(activity);
        }

        @Override
        public void onDeviceLost(String deviceUuid) {
        }

        @Override
        public void onDeviceFound(String deviceUuid) {
            StartConnectSequenceActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            for (DeviceRecord record : activity.loadRemoteDevices()) {
                // A compareTo result of 0 means the UUID strings are equal. Devices that are not
                // registered are ignored.
                if (record.getUuid().compareTo(deviceUuid) == 0) {
                    activity.handleTimeout();
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from any request, if there is still no registered remote or no controller,
        // services are killed and the activity finishes.
        if (!hasRemoteDevices()) {
            ConnectionServiceKiller.getInstance().kill();
            OtherServiceKiller.getInstance().kill();
            cancelAndFinish();
            return;
        }

        switch (requestCode) {
            // Coming back from settings with a device now registered starts the connection wait.
            case REQUEST_CODE_SETTINGS:
                startConnection();
                break;
            default:
                // Other request codes only kill the services, and the activity stays open.
                ConnectionServiceKiller.getInstance().kill();
                OtherServiceKiller.getInstance().kill();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishing = false;

        // The application object must be a TvSideView so the shared controller can be taken from
        // it.
        connectionController = ((TvSideView) getApplication())
                .getConnectionController();
        connectionController.setActive(true);

        try {
            connectionController.startNetworkMonitoring();
        } catch (ObservationController.NetworkMonitoringStateException e) {
            // NetworkMonitoringStateException がでた場合は無視する
        }

        List<DeviceRecord> list = loadRemoteDevices();

        // With registered devices the wait begins at once. Otherwise the settings page for
        // unregistered devices opens, and its result comes back to onActivityResult.
        if (list != null && list.size() != 0) {
            startConnection();
        } else {
            Intent intent = new Intent(this, SettingsDetailedActivity.class);
            intent.putExtra("settings_tag_detail_activity", "settings_detail_unreg_devices");
            startActivityForResult(intent, REQUEST_CODE_SETTINGS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Services are killed on every destroy, including after a device was chosen and the remote
        // screen was started.
        ConnectionServiceKiller.getInstance().kill();
        OtherServiceKiller.getInstance().kill();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}

/*
 * A started Service that runs one download queue loop on a single background thread and hands
 * download tasks on to other services by intent. onCreate obtains the DownloadTaskManager, and
 * onStartCommand submits queueRunnable to a one-thread executor when no live executor exists.
 * sendAddDownloadIntent and sendDtcpIpDownloadIntent copy a DownloadTask's fields into extras
 * under two different sets of keys. Both then pass the intent to startResolvedService, which finds
 * a matching service and starts it by explicit component. onDestroy shuts the executor down.
 */
package com.draratro.tvsideview.common.telvalin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.util.DevLog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManagerService extends Service {

    static final String TAG = DownloadManagerService.class.getSimpleName();

    /**
     * Set in onCreate; package-private like executor, so classes in this package can reach it.
     */
    DownloadTaskManager downloadManager;

    /**
     * Null until the first onStartCommand, and replaced only after it has been shut down.
     */
    ExecutorService executor;


    /**
     * Action and extra keys of the add-download intent; the receiving service must use the same
     * strings.
     */
    private static final String ACTION_ADD_DOWNLOAD = "com.draratro.tvsideview.dtcpplayer.action.ADD_DOWNLOAD_ACTION";

    private static final String EXTRA_UUID = "uuid";
    private static final String EXTRA_DEVICE_NAME = "device_name";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_METADATA = "metadata";
    private static final String EXTRA_SUMMARY = "summary";
    private static final String EXTRA_DETAIL_INFO = "detailInfo";
    private static final String EXTRA_TARGET_URI = "target_uri";
    private static final String EXTRA_DATA_ID = "data_id";
    private static final String EXTRA_CHANNEL_ID = "channel_id";

    private static final String EXTRA_DETAIL_RECORD_START_DATE = "detail_record_start_date";
    private static final String EXTRA_EDIT_COUNT = "edit_count";

    private static final String EXTRA_DEVICE_TYPE = "device_type";
    /**
     * A constant true, so the device-type block in sendAddDownloadIntent always runs.
     */
    private static final boolean FLAG_ENABLED = true;

    /**
     * Built once per service instance and given this service. The same instance is submitted again
     * whenever a new executor is created.
     */
    final Runnable queueRunnable = new DownloadQueueRunnable(this);

    @Override
    public IBinder onBind(final Intent intent) {
        // no need to bind
        return null;
    }

    @Override
    public void onCreate() {
        DevLog.v(TAG, "onCreate");
        final Context context = this;
        downloadManager = DownloadTaskManager.getInstance(context);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        DevLog.v(TAG, "onStartCommand");
        // Creating the executor only when none exists or the old one is shut down means repeated
        // startService calls do not launch extra queue loops.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
            executor.execute(queueRunnable);
        }

        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        DevLog.v(TAG, "onDestroy");
        if (executor != null) {
            // shutdown lets the running queue runnable finish and refuses new tasks; it does not
            // interrupt the thread.
            executor.shutdown();
        }
    }

    final void sendAddDownloadIntent(final DownloadTask task) {

        final Intent intent = new Intent(ACTION_ADD_DOWNLOAD);
        intent.putExtra(EXTRA_UUID, task.getUuid());
        intent.putExtra(EXTRA_DEVICE_NAME, task.getDeviceName());
        intent.putExtra(EXTRA_METADATA, task.getMetadata());

        intent.putExtra(EXTRA_TITLE, task.getTitle());
        intent.putExtra(EXTRA_DETAIL_INFO, task.getDetailInfo());
        intent.putExtra(EXTRA_TARGET_URI, task.getTargetUri());
        intent.putExtra(EXTRA_DATA_ID, task.getDataId());
        intent.putExtra(EXTRA_SUMMARY, task.getSummary());
        intent.putExtra(EXTRA_CHANNEL_ID, task.getChannelId());

        DevLog.v(TAG, "task.getTargetUri() = " + task.getTargetUri());
        intent.putExtra(EXTRA_DETAIL_RECORD_START_DATE, task.getRecordStartDate());
        DevLog.v(TAG, "task.getRecordStartDate() = " + task.getRecordStartDate());

        intent.putExtra(EXTRA_EDIT_COUNT, task.getEditCount());
        DevLog.v(TAG, "task.getEditCount() = " + task.getEditCount());

        // The device-type extra is added only when the task has a type, so the receiver sees no
        // such extra otherwise.
        final DeviceType deviceType = task.getDeviceType();
        if (FLAG_ENABLED) {
            if (deviceType != null) {
                intent.putExtra(EXTRA_DEVICE_TYPE, deviceType.getValue());
            }
            DevLog.v(TAG, "task.getDeviceType() = " + deviceType);
        }
        // Null when no installed service handles the action.
        final ComponentName cn = startResolvedService(intent);
        DevLog.v(TAG, "ComponentName = " + cn);
    }


    /**
     * Action and extra keys for the DTCP-IP download intent.
     */
    private static final String ACTION_DTCP_IP_DOWNLOAD = "com.sonyericsson.dlna.intent.action.DTCP_IP_DOWNLOAD";

    private static final String DTCP_IP_UDN = "com.sonyericsson.dlna.intent.extra.DTCPIP_UDN";
    private static final String DTCP_IP_ITEM_ID = "com.sonyericsson.dlna.intent.extra.DTCPIP_ITEM_ID";
    private static final String DTCP_IP_CONTENT_URI = "com.sonyericsson.dlna.intent.extra.DTCPIP_CONTENT_URI";
    private static final String DTCP_IP_TITLE = "com.sonyericsson.dlna.intent.extra.DTCPIP_TITLE";
    private static final String DTCP_IP_FILE_SIZE = "com.sonyericsson.dlna.intent.extra.DTCPIP_FILE_SIZE";
    private static final String DTCP_IP_DEVICE_NAME = "com.sonyericsson.dlna.intent.extra.DTCPIP_DEVICE_NAME";
    private static final String DTCP_IP_DURATION = "com.sonyericsson.dlna.intent.extra.DTCPIP_DURATION";
    private static final String DTCP_IP_UPDATE_TRANSFER_FLAG = "com.sonyericsson.dlna.intent.extra.DTCPIP_UPDATE_TRANSFER_FLAG";

    final void sendDtcpIpDownloadIntent(final DownloadTask task) {

        final Intent intent = new Intent(ACTION_DTCP_IP_DOWNLOAD);
        intent.putExtra(DTCP_IP_UDN, task.getUuid());
        intent.putExtra(DTCP_IP_ITEM_ID, task.getItemId());
        intent.putExtra(DTCP_IP_CONTENT_URI, task.getTargetUri());
        intent.putExtra(DTCP_IP_TITLE, task.getTitle());
        // Sent as a String, not a long: a size of 1048576 becomes "1048576".
        intent.putExtra(DTCP_IP_FILE_SIZE, Long.toString(task.getFileSize()));
        intent.putExtra(DTCP_IP_DEVICE_NAME, task.getDeviceName());
        intent.putExtra(DTCP_IP_DURATION, task.getDuration());
        // Always sent as true.
        intent.putExtra(DTCP_IP_UPDATE_TRANSFER_FLAG, true);

        DevLog.v(TAG, DTCP_IP_UDN + " : " + task.getUuid());
        DevLog.v(TAG, DTCP_IP_ITEM_ID + " : " + task.getItemId());
        DevLog.v(TAG, DTCP_IP_CONTENT_URI + " : " + task.getTargetUri());
        DevLog.v(TAG, DTCP_IP_TITLE + " : " + task.getTitle());
        DevLog.v(TAG, DTCP_IP_FILE_SIZE + " : " + Long.toString(task.getFileSize()));
        DevLog.v(TAG, DTCP_IP_DEVICE_NAME + " : " + task.getDeviceName());
        DevLog.v(TAG, DTCP_IP_DURATION + " : " + task.getDuration());
        DevLog.v(TAG, DTCP_IP_UPDATE_TRANSFER_FLAG + " : " + true);
        // Logs null, since no package has been set on the intent at this point.
        DevLog.v(TAG, "package = " + intent.getPackage());
        DevLog.v(TAG, "action = " + intent.getAction());
        final ComponentName cn = startResolvedService(intent);
        DevLog.v(TAG, "startService ret(ComponentName) = " + cn);
    }

    /**
     * Asks the PackageManager for services matching the action, takes the first result and sets it
     * as the explicit component before starting it. This matters because newer Android versions
     * reject implicit intents in startService. It returns null without starting anything when
     * nothing matches, and with several matches the first in the returned order wins.
     */
    private ComponentName startResolvedService(final Intent intent) {
        final List<ResolveInfo> services = getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return null;
        }
        final ResolveInfo info = services.get(0);
        // Changes the caller's intent, so after this call it names the chosen component.
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        return startService(intent);
    }

}

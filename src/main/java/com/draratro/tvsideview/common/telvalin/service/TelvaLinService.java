/*
 * Runs as an unbound Android service that turns start intents into download or cancel requests and
 * passes each one to a TransferManager. onCreate builds that manager with two collaborators that
 * are themselves constructed with this service, and it builds a TransferStore that supplies
 * progress records for finished transfers. The static helpers take a service reference and forward
 * to its private members: notification intents, downloaded-content lookup and result logging.
 * onDestroy releases the manager. onTaskRemoved puts the service into the foreground with an
 * ongoing-transfer notification.
 */
package com.draratro.tvsideview.common.telvalin.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.draratro.tvsideview.common.activitylog.TransferResult;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;
import com.draratro.util.CommonAppInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.tv.core.common.R;
import app.tv.core.common.log.AppLogger;
import app.tv.core.common.transfer.service.NotificationParams;
import app.tv.core.common.transfer.service.ServiceProgressCallback;
import app.tv.core.common.transfer.service.ServiceTransferListener;
import app.tv.core.common.actionlog.ActionLogger;
import app.tv.core.common.transfer.StorageHelper;
import app.tv.core.player.util.TimeUtils;
import app.tv.core.player.download.CancelDownloadRequest;
import app.tv.core.player.download.AddDownloadRequest;
import app.tv.core.player.download.TransferListener;
import app.tv.core.player.download.TransferManager;
import app.tv.core.player.download.TransferRequest;
import app.tv.core.player.download.store.TransferStore;
import app.tv.core.player.util.MetadataInfo;
import app.tv.core.common.transfer.content.DownloadedContentData;

import java.util.Date;

public class TelvaLinService extends Service {

    public static final String TAG = TelvaLinService.class.getSimpleName();

    /**
     * Status-bar icons for in-progress and finished downloads; they are public, static and
     * mutable, so a change is seen by every reader.
     */
    public static int iconDownloading = android.R.drawable.stat_sys_download;
    public static int iconDownloadDone = android.R.drawable.stat_sys_download_done;

    /**
     * Null until onCreate runs; onDestroy releases it and sets it back to null.
     */
    public TransferManager transferManager = null;
    public TransferStore transferStore;

    /**
     * Set to this in onCreate, so getServiceInstance returns null for a service whose onCreate has
     * not run yet.
     */
    public Service serviceInstance;

    /**
     * Both collaborators are created during construction, before onCreate, with this service
     * passed in; onCreate hands them to the TransferManager constructor.
     */
    public TransferListener transferListener = new ServiceTransferListener(this);

    @NonNull
    public TransferManager.Callback transferCallback = new ServiceProgressCallback(this);

    /**
     * @return TAG
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * @return iconDownloading
     */
    public static int getIconDownloading() {
        return iconDownloading;
    }

    /**
     * @return iconDownloadDone
     */
    public static int getIconDownloadDone() {
        return iconDownloadDone;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceInstance = this;
        // The null check keeps a manager that is already set, so onCreate never replaces one.
        if (transferManager == null)
            this.transferManager = new TransferManager(this,
                    transferListener, transferCallback);
        // getDownloadedContentData checks this for null and returns null while it is unset.
        transferStore = new TransferStore(getApplicationContext());
    }

    /**
     * The three create*Intent methods follow the same path: log the arguments, take the default
     * NotificationParams and delegate to the application object, which must implement
     * CommonAppInterface or the cast throws ClassCastException.
     */
    private PendingIntent createProgressNotificationIntent(Integer id, String uuid, String title) {
        AppLogger.verbose(TAG, "getPendingIntentNotification " + "id:" + id + " ," + "uuid:" + " " + " , title:" + title);

        NotificationParams notificationParams = NotificationParams.getDefault();
        return ((CommonAppInterface) getApplicationContext()).getIntentProgressNotification(id, uuid, title, notificationParams);
    }

    /**
     * Success intents are keyed by transfer id and storage index instead of by device uuid.
     */
    private PendingIntent createSuccessNotificationIntent(int transferId, int storageIndex, String title) {
        AppLogger.verbose(TAG, "getPendingIntentNotification " + "transferId:" + transferId + " ," + "storageIndex" + ": " + storageIndex + " , title:" + title);

        NotificationParams notificationParams = NotificationParams.getDefault();
        return ((CommonAppInterface) getApplicationContext()).getIntentSuccessNotification(transferId, storageIndex, title, notificationParams);
    }

    private PendingIntent createErrorNotificationIntent(int id, String uuid, String title) {
        AppLogger.verbose(TAG, "getPendingIntentNotification " + "id:" + id + " ," + "uuid" + ": " + uuid + " , title:" + title);

        NotificationParams notificationParams = NotificationParams.getDefault();
        return ((CommonAppInterface) getApplicationContext()).getIntentErrorNotification(id, uuid, title, notificationParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling after release makes a second onDestroy call skip the manager.
        if (transferManager != null) {
            transferManager.release();
            transferManager = null;
        }
    }

    /**
     * Returning null means clients can start this service but cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds at most one TransferRequest: an AddDownloadRequest for the add action or a
     * CancelDownloadRequest for the cancel action. For a null intent or any other action, the
     * request stays null and is still passed to handleRequest. START_NOT_STICKY tells the system
     * not to restart the service after it is killed.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        TransferRequest request = null;
        if (intent != null) {
            AppLogger.verbose(TAG, "action "+intent.getAction());

            if ("com.draratro.tvsideview.dtcpplayer.action.ADD_DOWNLOAD_ACTION".equals(intent.getAction())) {
                String uuid = intent.getStringExtra("extra_uuid");
                AppLogger.verbose(TAG, "uuid: "+uuid);

                String deviceName = intent.getStringExtra("extra_device_name");
                AppLogger.verbose(TAG, "deviceName: "+deviceName);

                String metadata = intent.getStringExtra("extra_metadata");
                AppLogger.verbose(TAG, "metadata: "+metadata);

                String title = intent.getStringExtra("extra_title");
                AppLogger.verbose(TAG, "title: "+title);

                String detailInfo = intent.getStringExtra("extra_detailInfo");
                AppLogger.verbose(TAG, "detailInfo: "+detailInfo);

                String targetUri = intent.getStringExtra("extra_target_uri");
                AppLogger.verbose(TAG, "targetUri: "+targetUri);

                String summary = intent.getStringExtra("extra_summary");
                AppLogger.verbose(TAG, "summary: "+summary);

                // Absent int extras default to -1 and the HD flag to false; absent string extras
                // come back as null.
                int dataId = intent.getIntExtra("extra_data_id", -1);
                AppLogger.verbose(TAG, "dataId: "+dataId);

                String channelId = intent.getStringExtra("extra_channel_id");
                AppLogger.verbose(TAG, "channelid: "+channelId);

                String detailRecordStartTime = intent.getStringExtra("extra_detail_record_start_date");
                AppLogger.verbose(TAG, "detailRecordStartTime: "+detailRecordStartTime);

                int editCount = intent.getIntExtra("extra_edit_count",  -1);
                AppLogger.verbose(TAG, "editCount: "+editCount);

                String deviceType = intent.getStringExtra("extra_device_type");
                AppLogger.verbose(TAG, "deviceType: "+deviceType);

                String storagePath = intent.getStringExtra("extra_storage_path");
                AppLogger.verbose(TAG, "storagePath: "+storagePath);

                String storageEncSeed = intent.getStringExtra("extra_storage_enc_seed");
                // The seed is secret key material: only its presence is logged
                AppLogger.verbose(TAG, "storageEncSeed: "+(storageEncSeed != null ? "<present>" : null));

                boolean isHDTransfer = intent.getBooleanExtra("extra_is_hd_transfer", false);
                AppLogger.verbose(TAG, "isHDTransfer: "+isHDTransfer);

                String chapterTime = intent.getStringExtra("extra_chapter_time");
                String genre = intent.getStringExtra("extra_genre");

                // Argument order must match the AddDownloadRequest constructor: dataId is passed
                // before summary here, although the extras are read in the reverse order.
                request = new AddDownloadRequest(uuid, deviceName, metadata, title,
                        detailInfo, targetUri, dataId, summary, channelId, detailRecordStartTime, editCount,
                        deviceType, storagePath, storageEncSeed, isHDTransfer, chapterTime, genre);

            } else if ("com.draratro.tvsideview.dtcpplayer.action.CANCEL_DOWNLOAD_REQUEST_ACTION".equals(intent.getAction())) {
                // The cancel request reads a long extra named id and defaults to -1 when it is
                // absent.
                long id = intent.getLongExtra("id", -1);
                AppLogger.verbose(TAG, "id: "+id);
                request = new CancelDownloadRequest(id);
            }
        }
        // Depends on onCreate having built the manager.
        transferManager.handleRequest(request);
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        AppLogger.debug(TAG, "onTaskRemoved:");
        CommonAppInterface app = (CommonAppInterface) getApplicationContext();
        String tickerText = getString(R.string.IDMR_TEXT_TRANSFER);
        String contentText = getString(R.string.IDMR_TEXT_TRANSFER_DOING);
        // The same resource id is used as the notification id and as the startForeground id on the
        // next line.
        Notification notification = app.getNotification(R.id.wireless_transfer_support_background_service_notification_id, tickerText, contentText);
        startForeground(R.id.wireless_transfer_support_background_service_notification_id, notification);
    }

    /**
     * These static helpers receive the service explicitly and forward to its field or its private
     * methods, so outside code can reach them without those members being public.
     */
    public static Service getServiceInstance(TelvaLinService service) {
        return service.serviceInstance;
    }

    public static PendingIntent getProgressNotificationIntent(TelvaLinService service, Integer id, String uuid, String title) {
        return service.createProgressNotificationIntent(id, uuid, title);
    }

    public static PendingIntent getSuccessNotificationIntent(TelvaLinService service, int transferId, int storageIndex, String title) {
        return service.createSuccessNotificationIntent(transferId, storageIndex, title);
    }

    public static PendingIntent getErrorNotificationIntent(TelvaLinService service, int id, String uuid, String title) {
        return service.createErrorNotificationIntent(id, uuid, title);
    }

    public static DownloadedContentData loadDownloadedContentData(TelvaLinService service, Context aContext, long transferId) {
        return service.getDownloadedContentData(aContext, transferId);
    }

    public static void reportTransferResult(TelvaLinService service, int programID, String ChID, boolean isHD, long fileSize,
            String title, String path, long succeedAt) {
        service.logTransferResult(programID, ChID, isHD, fileSize, title, path, succeedAt);
    }

    /**
     * Maps the stored progress record for transferId to a DownloadedContentData. Returns null when
     * the store or the context is null, when no record exists, or when the record's metadata does
     * not parse into a MetadataInfo.
     */
    private DownloadedContentData getDownloadedContentData(Context aContext, long transferId) {
        AppLogger.debug(TAG, "in getDownloadedContentData " + "transferId: " + transferId);

        ProgressData progressData = (transferStore != null)? transferStore.getProgressData(transferId) : null;
        if (progressData != null && aContext != null) {
            StorageHelper storageHelper = StorageHelper.getInstance();
            // The storage index is resolved from the record's storage path through StorageHelper.
            int storageIndex = storageHelper.getStorageIndex(aContext, progressData.getStoragePath());
            AppLogger.debug(TAG, "storageIndex: " + storageIndex + ", storagePath: " + progressData.getStoragePath());
            BrowseMetadataInfo browseMetadataInfo = BrowseMetadataInfo.parse(progressData.getMetadata());
            MetadataInfo mediaData = (browseMetadataInfo != null) ? browseMetadataInfo.getMetadataInfo() : null;
            if (mediaData == null) return null;

            // The duration is converted to milliseconds and then to whole seconds, and zero or
            // negative values become 0. For example, 90500 ms gives 90 seconds, because integer
            // division drops the remaining 500 ms.
            long durationMillisec = TimeUtils.toMillis(progressData.getDuration());
            int duration = (durationMillisec <= 0) ? 0 : (int) (durationMillisec / 1000);

            // downloadDate is taken from the clock at this call. The record id is cast from long
            // to int, and the record title fills both title and displayTitle.
            return new DownloadedContentData().id((int)progressData.getId()).deviceUuid(progressData.getDeviceUuid())
                    .durationSec(duration).title(progressData.getTitle()).channelId(progressData.getChannelId())
                    .summary(progressData.getSummary()).detailInfo(progressData.getDetailInfo()).genre(progressData.getGenre())
                    .contentType(mediaData.getContentType()).downloadDate(new Date().getTime()).recordStartDate(progressData.getRecordStartDate()).displayTitle(progressData.getTitle())
                    .fileSize(progressData.getFileSize()).deviceName(progressData.getDeviceName()).editCount(progressData.getEditCount()).storageIndex(storageIndex)
                    .downloaded(true).chapterTime(progressData.getChapterTime()).storageEncSeed(progressData.getStorageEncSeed()).deviceType(progressData.getDeviceType());
        }
        return null;
    }

    /**
     * Maps the SD-card check and the HD flag to TransferResult enums and passes them, with the
     * other values unchanged, to the shared ActionLogger.
     */
    private void logTransferResult(int programID, @Nullable String ChID, boolean isHD, long fileSize, @Nullable String title, @Nullable String path, long succeedAt) {
        // The storage kind comes from StorageHelper's SD-card check on this context and does not
        // depend on the path argument.
        TransferResult.Storage internal = StorageHelper.getInstance().isSdCardStorage(this)? TransferResult.Storage.SdCard : TransferResult.Storage.InternalStorage;
        TransferResult.Resolution resolution = isHD ? TransferResult.Resolution.HD : TransferResult.Resolution.SD;
        ActionLogger.getInstance().sendTransferResult(programID, internal, resolution, ChID, fileSize, title, path, succeedAt);
    }
}

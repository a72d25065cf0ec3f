/*
 * Hands queued transfer tasks from the shared TransferTaskStore to the services that carry them
 * out. Each start command takes the store's current task through two filter stages on a
 * single-thread executor and delivers the outcome on the main thread to OnTaskNextAction or
 * OnTaskErrorAction. All such subscriptions are held in one CompositeSubscription that onDestroy
 * cancels. startCurrentTask picks up the store's next current task or stops the service when there
 * is none. sendDtcpIntent and startTransferService turn a task into a start-service intent, one
 * built by DtcpIntentFactory and one aimed at TelvaLinService, and the static ...For helpers
 * expose these private steps to code outside the class.
 */
package com.draratro.tvsideview.common.telvalin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.telvalin.service.TelvaLinService;
import com.draratro.util.CommonAppInterface;

import vendor.dtcp.intent.DtcpIntentFactory;
import vendor.tvapp.lib.common.R;
import vendor.tvapp.lib.common.log.AppLogger;
import vendor.tvapp.lib.common.transfer.FirstFilter;
import vendor.tvapp.lib.common.transfer.OnTaskErrorAction;
import vendor.tvapp.lib.common.transfer.OnTaskNextAction;
import vendor.tvapp.lib.common.transfer.SecondFilter;
import vendor.tvapp.lib.common.transfer.TransferTask;
import vendor.tvapp.lib.common.transfer.TransferTaskStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TelvaLinManagerService extends Service {

    public static final String TAG = "TelvaLinManagerService";

    public static String getTag() {
        return TAG;
    }
    public static final boolean DEBUG = true;

    public TransferTaskStore taskStore;
    /**
     * Collects every task subscription so that onDestroy can cancel all of them in one call.
     */
    public CompositeSubscription subscriptions;
    /**
     * Runs the filter stages off the main thread; created in onCreate and shut down in onDestroy.
     */
    public ExecutorService executor;

    @Override
    public void onCreate() {
        AppLogger.i(TAG, "onCreate");
        taskStore = TransferTaskStore.getInstance(this);
        subscriptions = new CompositeSubscription();
        // One thread means filter work for successive tasks runs strictly in the order it was
        // subscribed.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        AppLogger.i(TAG, "onDestroy");
        // Subscriptions are cancelled before the executor is shut down, so results still pending
        // are no longer delivered to the next or error actions.
        subscriptions.unsubscribe();
        if (executor != null) {
            // shutdown accepts no new work but does not interrupt a filter that is already
            // running.
            executor.shutdown();
        }
    }

    @Override
    public int onStartCommand(Intent extra, int flags, int startId) {
        AppLogger.i(TAG, "onStartCommand");
        subscribeCurrentTask();
        // If killed, the system recreates the service and calls this method again, possibly with a
        // null intent. The intent is never read, so the current task is simply re-read from the
        // store.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        AppLogger.d(TAG, "onTaskRemoved:");

        String title = getString(R.string.IDMR_TEXT_TRANSFER);
        String message = getString(R.string.IDMR_TEXT_TRANSFER_DOING);

        CommonAppInterface application = (CommonAppInterface)getApplicationContext();
        // Keeps the service in the foreground after the user removes the task, with a "transfer in
        // progress" title and message.
        startForeground(R.id.wireless_transfer_manager_support_background_service_notification_id, application.getNotification(R.id.wireless_transfer_manager_support_background_service_notification_id, title, message));
    }

    private void subscribeCurrentTask() {
        // The task may be null here; it is passed to the filters as is, without the null check
        // that startCurrentTask performs.
        TransferTask task = taskStore.getCurrentTask();
        subscribeTask(task);
    }

    private Func1<? super TransferTask, Boolean> createFirstFilter() {
        return new FirstFilter(this);
    }

    private Func1<? super TransferTask, Boolean> createSecondFilter() {
        return new SecondFilter(this);
    }

    private void subscribeTask(TransferTask task) {
        // Emits the single task, drops it unless both filters return true, runs that work on the
        // executor thread, and switches to the main thread before calling the next or error
        // action.
        Subscription s = Observable.just(task)
                .filter(createFirstFilter())
                .filter(createSecondFilter())
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OnTaskNextAction(this), new OnTaskErrorAction(this));
        // Every call adds another subscription, so they accumulate until onDestroy.
        subscriptions.add(s);
    }

    private void startCurrentTask() {
        TransferTask task = taskStore.getCurrentTask();
        // An empty store is the point at which this service ends itself.
        if (task == null) {
            stopSelf();
            return;
        }
        subscribeTask(task);
    }
    
    private void sendDtcpIntent(TransferTask task) {
    	Intent intent = DtcpIntentFactory.create();
        intent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_UDN", task.getUdn());
        intent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_ITEM_ID", task.getItemId());
        intent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_CONTENT_URI", task.getContentUri());
        intent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_TITLE", task.getTitle());
        // The file size is sent as a decimal string, not as a long extra.
        intent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_FILE_SIZE", Long.toString(task.getFileSize()));
        intent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_DEVICE_NAME", task.getDeviceName());
        intent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_DURATION", task.getDuration());
        // This flag is always true for intents built here.
        intent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_UPDATE_TRANSFER_FLAG", true);

        AppLogger.i(TAG, "com.sonyericsson.dlna.intent.extra.DTCPIP_UDN : " + task.getUdn());
        AppLogger.i(TAG, "com.sonyericsson.dlna.intent.extra.DTCPIP_ITEM_ID : " + task.getItemId());
        AppLogger.i(TAG, "com.sonyericsson.dlna.intent.extra.DTCPIP_CONTENT_URI : " + task.getContentUri());
        AppLogger.i(TAG, "com.sonyericsson.dlna.intent.extra.DTCPIP_TITLE : " + task.getTitle());
        AppLogger.i(TAG, "com.sonyericsson.dlna.intent.extra.DTCPIP_FILE_SIZE : " + Long.toString(task.getFileSize()));
        AppLogger.i(TAG, "com.sonyericsson.dlna.intent.extra.DTCPIP_DEVICE_NAME : " + task.getDeviceName());
        AppLogger.i(TAG, "com.sonyericsson.dlna.intent.extra.DTCPIP_DURATION : " + task.getDuration());
        AppLogger.i(TAG, "com.sonyericsson.dlna.intent.extra.DTCPIP_UPDATE_TRANSFER_FLAG : true");
        AppLogger.i(TAG, "package = " + intent.getPackage());
        AppLogger.i(TAG, "action = " + intent.getAction());

        // startService returns null when no service matches the intent, and that null is logged.
        ComponentName componentName = startService(intent);
        AppLogger.i(TAG, "startService ret(ComponentName) = " + componentName);
    }

    private void startTransferService(TransferTask task) {
        Intent intent = new Intent("com.draratro.tvsideview.dtcpplayer.action.ADD_DOWNLOAD_ACTION");
        // An explicit class makes this intent reach TelvaLinService in this app regardless of the
        // action string.
        intent.setClass(this, TelvaLinService.class);
        intent.putExtra("extra_genre", task.getGenre());
        intent.putExtra("extra_uuid", task.getUdn());
        intent.putExtra("extra_device_name", task.getDeviceName());
        intent.putExtra("extra_metadata", task.getMetadata());
        intent.putExtra("extra_title", task.getTitle());
        intent.putExtra("extra_detailInfo", task.getDetailInfo());
        intent.putExtra("extra_target_uri", task.getContentUri());
        intent.putExtra("extra_data_id", task.getDataId());
        intent.putExtra("extra_summary", task.getSummary());
        intent.putExtra("extra_channel_id", task.getChannelId());
        AppLogger.i(TAG, "task.getTargetUri() = " + task.getContentUri());
        intent.putExtra("extra_detail_record_start_date", task.getRecordStartDate());
        AppLogger.i(TAG, "task.getRecordStartDate() = " + task.getRecordStartDate());
        intent.putExtra("extra_edit_count", task.getEditCount());
        AppLogger.i(TAG, "task.getEditCount() = " + task.getEditCount());
        DeviceType type = task.getDeviceType();
        // extra_device_type is left out entirely when the task has no device type, so the receiver
        // must handle its absence.
        if (type != null) {
            intent.putExtra("extra_device_type", type.getValue());
        }
        AppLogger.i(TAG, "task.getDeviceType() = " + type);
        intent.putExtra("extra_is_hd_transfer", task.isHdTransfer());
        AppLogger.i(TAG, "task.getHDTransferFlag() = " + task.isHdTransfer());
        intent.putExtra("extra_storage_path", task.getStoragePath());
        AppLogger.i(TAG, "StoragePath = " + task.getStoragePath());
        intent.putExtra("extra_storage_enc_seed", task.getStorageEncSeed());
        // The seed goes into the intent but is masked in the log.
        AppLogger.i(TAG, "StorageEncSeed( = ***");
        intent.putExtra("extra_chapter_time", task.getChapterTime());


        ComponentName componentName = startService(intent);
        AppLogger.i(TAG, "ComponentName = " + componentName);
    }

    public static void startCurrentTaskFor(TelvaLinManagerService service) {
        service.startCurrentTask();
    }

    public static void sendDtcpIntentFor(TelvaLinManagerService service, TransferTask task) {
        service.sendDtcpIntent(task);
    }

    public static void startTransferServiceFor(TelvaLinManagerService service, TransferTask task) {
        service.startTransferService(task);
    }
}

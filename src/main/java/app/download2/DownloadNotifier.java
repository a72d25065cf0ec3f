/*
 * Runs a download queue that has one slot: enqueue stores each request through DownloadTaskDao,
 * appends its id to pendingIds and calls startNext. startNext takes the oldest id only when no
 * transfer is running and hands its stored row to startTransfer. startTransfer initializes
 * TelvaLinManager and starts the transfer; the listener callbacks update the stored row, post
 * notifications and broadcasts, clear currentTaskId and call startNext again, so tasks run one
 * after another. currentTaskId, deviceId and LOCK are static and shared by every instance, while
 * pendingIds belongs to one instance. Most queue and current-id changes happen under LOCK.
 */
package app.download2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.draratro.tvsideview.dtcpplayer.dewey.DeweyStatus;
import com.draratro.tvsideview.dtcpplayer.dewey.TelvaLinContentInfo;
import com.draratro.tvsideview.dtcpplayer.dewey.TelvaLinManager;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;

import java.util.LinkedList;

import app.download.DownloadErrorReceiver;
import app.cylalia.DownloadErrorBroadcaster;
import app.player.Notifications;
import download.storage.DownloadTaskDao;
import upnp.didl.ItemResource;

public class DownloadNotifier {

    public static final String TAG = "d";
    /**
     * Sentinel for "no transfer running"; startNext starts work only while currentTaskId holds
     * this value.
     */
    public static final long NO_TASK_ID = -1L;
    /**
     * Static, so two DownloadNotifier instances would share one running-task slot.
     */
    public static long currentTaskId = NO_TASK_ID;
    /**
     * Set from the first request that carries a non-empty device id and passed to wtmInitialize
     * for every later transfer.
     */
    public static String deviceId;
    public static final Object LOCK = new Object();
    /**
     * FIFO of stored task ids: enqueue offers at the tail and startNext polls from the head.
     */
    public final LinkedList<Long> pendingIds = new LinkedList<>();
    public final NotificationFactory notifier;
    public final Context context;
    public final DownloadTaskDao store;
    /**
     * Reset to false at each transfer start; after the first progress notification it makes later
     * updates depend on that notification still being shown.
     */
    public boolean notified = false;
    @NonNull
    public final DownloadListener listener;

    public DownloadNotifier(Context context, NotificationFactory notifier, @NonNull DownloadListener listener) {
        this.context = context;
        this.notifier = notifier;
        this.listener = listener;
        // Built on the application context so the store does not hold on to the caller's context.
        this.store = new DownloadTaskDao(context.getApplicationContext());
    }

    public void enqueue(@NonNull DownloadRequest task) {
        // Only the first non-empty device id is kept; later requests with other ids do not change
        // it.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = task.getDeviceId();
        }
        synchronized (LOCK) {
            long taskId = store.insertTask(task);
            // The id comes from the store, so the row must exist before the id is queued;
            // startNext looks the row up again by this id.
            pendingIds.offer(taskId);
            Intent intent = new Intent("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ADD_TASK_NOTIFY");
            intent.setPackage(this.context.getPackageName());
            this.context.sendBroadcast(intent);
        }
        // Called outside the synchronized block; startNext takes LOCK itself and returns at once
        // if a transfer is already running.
        startNext();
    }

    /**
     * Routes a task by its runtime type; any BaseTask that is neither a request nor a cancel is
     * ignored.
     */
    public void dispatch(@NonNull BaseTask task) {
        if (task instanceof DownloadRequest) {
            enqueue((DownloadRequest) task);
        } else if (task instanceof CancelTask) {
            cancel4(((CancelTask) task).getTaskId());
        }
    }

    /**
     * For the running task this only asks TelvaLinManager to cancel, and the row cleanup and
     * result broadcast happen later in onCancel. A queued id is deleted and answered at once with
     * result true. An id that is neither running nor queued produces no broadcast.
     */
    public void cancel4(long id) {
        synchronized (LOCK) {
            if (currentTaskId == id) {
                TelvaLinManager.getInstance().cancel();
            } else {
                for (Long taskId : this.pendingIds) {
                    if (taskId == id) {
                        this.store.deleteById(id);
                        // The return right after remove ends the loop, so the for-each iterator
                        // never advances over the changed list, which would otherwise throw
                        // ConcurrentModificationException.
                        this.pendingIds.remove(taskId);
                        Intent intent = new Intent("com.draratro.tvsideview.dtcpplayer.action.CANCEL_DOWNLOAD_RESULT_ACTION");
                        intent.putExtra("id", id);
                        intent.putExtra("result", true);
                        intent.setPackage(this.context.getPackageName());
                        this.context.sendBroadcast(intent);
                        return;
                    }

                }
            }
        }
    }


    /**
     * Either starts the next queued task or, when the queue is empty, tells the listener the
     * downloads are finished.
     */
    public void startNext() {
        boolean started = false;
        ProgressData data;
        synchronized (LOCK) {
            // A transfer is in progress, so this returns without calling onDownloadFinished.
            if (currentTaskId != NO_TASK_ID) {
                return;
            } else if (this.pendingIds.size() > 0) {
                currentTaskId = this.pendingIds.poll().longValue();
                data = this.store.getById(currentTaskId);
                // The row for this id is gone, for example deleted after being queued; the slot is
                // freed and the method recurses to try the next id. LOCK is reentrant, so the
                // nested synchronized block does not deadlock.
                if (data == null) {
                    currentTaskId = NO_TASK_ID;
                    startNext();
                    return;
                } else {
                    // The row is marked Running before the progress broadcast goes out.
                    this.store.updateStatus(currentTaskId, ProgressData.DownloadStatus.Running.name());
                    Intent intent = new Intent("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_PROGRESS_NOTIFY");
                    intent.setPackage(this.context.getPackageName());
                    this.context.sendBroadcast(intent);
                    // startTransfer runs while LOCK is still held, and its failure path re-enters
                    // LOCK and may call startNext recursively.
                    startTransfer(data);
                    started = true;
                }
            }
        }
        if (!started) {
            this.listener.onDownloadFinished();
        }
    }

    /**
     * Builds the target name and transfer metadata from the stored row, then initializes
     * TelvaLinManager; only if that succeeds does it register the listener that drives the rest of
     * the task's life.
     */
    public final void startTransfer(ProgressData progressData) {
        progressData.getTimestamp();
        notified = false;
        // The output-path value is parsed as an ISO date-time; a title "News" with a value that
        // cannot be parsed gives "News_null", because formatIsoDate returns null and %s prints it
        // as "null".
        String filename = FileUtils.buildFileName(progressData.getTitle(), progressData.getOutputPath());
        // This count becomes the index suffix: makeUniqueName appends count minus one, and the
        // same value is passed into the transfer metadata.
        int index = BrowseMetadataInfo.fromRawMetadata(progressData.getStatusMessage()).getCount();
        String unique = FileUtils.makeUniqueName(progressData.getSubtitle(), filename, index);
        // The final file is subtitle/unique, while the transfer is given a fixed temporary name in
        // the same directory.
        String attr = progressData.getSubtitle() + "/" + unique;
        TelvaLinContentInfo info = new TelvaLinContentInfo(progressData.getCategory(), attr, progressData.getSubtitle() + "/__tmpodekake");
        info.setupTransferMetaData(
                null,
                progressData.getTitle(),
                progressData.getTitle(),
                progressData.getTransferId(),
                progressData.getImageUrl(),
                0,
                null,
                progressData.getEpisodeTitle(),
                0,
                progressData.getThumbnailPath(),
                progressData.getChannelName(),
                progressData.getRemotePath(),
                ItemResource.parseTime(progressData.getDuration()),
                progressData.getRemotePath(),
                progressData.getErrorCode(),
                progressData.getServerUrl(),
                progressData.getCompleted(),
                0,
                progressData.getProgramId(),
                progressData.getFilePath(),
                progressData.getGenre(),
                index,
                progressData.getSummary(),
                progressData.getRetryCount(),
                progressData.getProgress(),
                progressData.getOutputPath(),
                progressData.getStatusMessage(),
                progressData.getNote(),
                progressData.getDownloadedSize());
        TelvaLinManager instance = TelvaLinManager.getInstance();
        DeweyStatus status = instance.wtmInitialize(context.getApplicationContext(), deviceId);
        // Any status other than success ends this task here: error log type 5000 with the status
        // code, UnknownError in the store, error notification and broadcast, listener callback,
        // then the next task.
        if (status != DeweyStatus.DEWEY_SUCCESS) {
            status.toString();
            instance.wtmFinalize();
            postErrorLog(progressData.getServerUrl(), 5000, status.getValue());
            synchronized (LOCK) {
                this.store.updateStatus(currentTaskId, ProgressData.DownloadStatus.UnknownError.name());
                currentTaskId = NO_TASK_ID;
            }
            postErrorNotification(progressData.getProgramId(), progressData.getProgress(), progressData.getTitle());
            Intent intent = new Intent("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_NOTIFY");
            intent.setPackage(this.context.getPackageName());
            this.context.sendBroadcast(intent);
            this.listener.onTransferError(info, status.getValue());
            startNext();
            return;
        }
        // The unique name is copied into an effectively final local so onTransferCompleted can
        // store it.
        final String finalUnique = unique;
        instance.transfer(progressData.getSummary(), progressData.getRetryCount(), progressData.getCategory(), info, new TelvaLinManager.TransferListener() {
            @Override
            public void onProgress(int kiloBytes) {
                getTag();
                progressData.getDownloadedSize();
                // Progress arrives in kilobytes; 300 becomes 307200 bytes, which is both shown and
                // written to the store.
                long bytes = kiloBytes * 1024L;
                // The new byte count goes in as downloaded and the row's stored downloaded size as
                // total.
                postProgressStatic(DownloadNotifier.this, progressData.getProgramId(), progressData.getTitle(), bytes, progressData.getDownloadedSize(), progressData.getProgress());
                synchronized (getLock()) {
                    getStore(DownloadNotifier.this).updateDownloadedSize(getCurrentTaskId(), bytes);
                }
                Intent intent = new Intent("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_PROGRESS_NOTIFY");
                intent.setPackage(getContext(DownloadNotifier.this).getPackageName());
                getContext(DownloadNotifier.this).sendBroadcast(intent);
            }

            @Override
            public void onError(DeweyStatus deweyStatus) {
                getTag();
                deweyStatus.toString();
                // The manager is finalized before the store is updated and the next task started,
                // matching the initialization failure path.
                instance.wtmFinalize();
                postErrorLogStatic(DownloadNotifier.this, progressData.getServerUrl(), 5000, deweyStatus.getValue());
                synchronized (getLock()) {
                    getStore(DownloadNotifier.this).updateStatus(getCurrentTaskId(), ProgressData.DownloadStatus.UnknownError.name());
                    setCurrentTaskId(NO_TASK_ID);
                }
                postErrorNotificationStatic(DownloadNotifier.this, progressData.getProgramId(), progressData.getProgress(), progressData.getTitle());
                Intent intent = new Intent("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_NOTIFY");
                intent.setPackage(getContext(DownloadNotifier.this).getPackageName());
                getContext(DownloadNotifier.this).sendBroadcast(intent);
                getListener(DownloadNotifier.this).onTransferError(info, deweyStatus.getValue());
                startNext();
            }

            // Under LOCK, the final file name is saved, the progress pair is read and the row is
            // marked Success before the slot is freed; the notification and listener calls follow
            // outside the lock.
            @Override
            public void onTransferCompleted(TelvaLinContentInfo contentInfo) {
                getTag();
                instance.wtmFinalize();
                Pair<Integer, Long> progress = null;
                synchronized (getLock()) {
                    getStore(DownloadNotifier.this).updateTransferredFileName(getCurrentTaskId(), finalUnique);
                    // Read while currentTaskId still holds this task, since the lookup is keyed by
                    // that id.
                    progress = getNotificationFactory(DownloadNotifier.this).findProgress(getCurrentTaskId());
                    getStore(DownloadNotifier.this).updateStatus(getCurrentTaskId(), ProgressData.DownloadStatus.Success.name());
                    setCurrentTaskId(NO_TASK_ID);
                }
                // With no progress pair the task is reported as an error: log type 4000 with code
                // 1000, and DEWEY_ERR_UNKNOWN to the listener.
                if (progress == null) {
                    postErrorNotificationStatic(DownloadNotifier.this, progressData.getProgramId(), progressData.getProgress(), progressData.getTitle());
                    postErrorLogStatic(DownloadNotifier.this, progressData.getServerUrl(), 4000, 1000);
                    getListener(DownloadNotifier.this).onTransferError(info, DeweyStatus.DEWEY_ERR_UNKNOWN.getValue());
                    startNext();
                    return;
                }
                int percent = progress.first;
                long size = progress.second.longValue();
                // The pair's second value, narrowed to int, is passed as mbCount and its first
                // value as the percent.
                postCompletedStatic(DownloadNotifier.this, (int) size, percent, progressData.getTitle());
                getListener(DownloadNotifier.this).onTransferSuccess(info);
                startNext();
            }

            @Override
            public void onCancel() {
                getTag();
                instance.wtmFinalize();
                long id;
                synchronized (getLock()) {
                    getStore(DownloadNotifier.this).deleteById(getCurrentTaskId());
                    // The id is read before the slot is reset so the cancel result broadcast
                    // carries the cancelled task's id.
                    id = getCurrentTaskId();
                    setCurrentTaskId(-1L);
                }
                Intent post = new Intent("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_PROGRESS_NOTIFY");
                post.setPackage(getContext(DownloadNotifier.this).getPackageName());
                getContext(DownloadNotifier.this).sendBroadcast(post);
                Intent result = new Intent("com.draratro.tvsideview.dtcpplayer.action.CANCEL_DOWNLOAD_RESULT_ACTION");
                result.putExtra("id", id);
                result.putExtra("result", true);
                result.setPackage(getContext(DownloadNotifier.this).getPackageName());
                getContext(DownloadNotifier.this).sendBroadcast(result);
                // The next task starts 2.5 seconds after the cancel result, on the Looper of the
                // thread that runs onCancel; new Handler() needs that thread to have a Looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNext();
                    }
                }, 2500L);
            }
        });
        // Sent after transfer() returns, so it follows the call that starts the transfer rather
        // than any progress callback.
        Intent startIntent = new Intent("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_START_NOTIFY");
        startIntent.setPackage(context.getPackageName());
        context.sendBroadcast(startIntent);
    }

    /**
     * Posted under the DOWNLOAD_RESULT id, so it replaces any earlier result notification,
     * including a previous completion notice.
     */
    public final void postErrorNotification(String programId, int progress, String title) {
        Notification notification = notifier.createProgressNotification(programId, progress, title);
        NotificationManager nm = (NotificationManager) this.context.getSystemService("notification");
        nm.notify(Notifications.NotificationIds.DOWNLOAD_RESULT, notification);
    }

    public final void postProgressNotification(String programId, String title, long downloaded, long total, int progress) {
        Notification notification = notifier.createDownloadNotification(programId, progress, title, downloaded, total);
        NotificationManager nm = (NotificationManager) this.context.getSystemService("notification");
        // The first call always posts. After that, updates are posted only while the
        // DOWNLOAD_PROGRESS notification is still active, so once it is dismissed it stays
        // dismissed until the next transfer resets notified.
        if (this.notified && !hasActiveNotification(nm)) {
            return;
        }
        nm.notify(Notifications.NotificationIds.DOWNLOAD_PROGRESS, notification);
        this.notified = true;
    }

    /**
     * Checks whether the DOWNLOAD_PROGRESS notification is among the ones this app currently
     * shows.
     */
    public final boolean hasActiveNotification(NotificationManager nm) {
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (n.getId() == Notifications.NotificationIds.DOWNLOAD_PROGRESS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the result notification, then sends the completed action twice: once to any receiver
     * in this package, once explicitly to DownloadErrorReceiver.
     */
    public final void postCompletedNotification(int mbCount, int percent, String title) {
        Notification notification = notifier.createCompletedNotification(mbCount, percent, title);
        NotificationManager nm = (NotificationManager) this.context.getSystemService("notification");
        nm.notify(Notifications.NotificationIds.DOWNLOAD_RESULT, notification);
        Intent intent = new Intent("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_COMPLETED_NOTIFY");
        intent.setPackage(this.context.getPackageName());
        this.context.sendBroadcast(intent);
        Intent errorIntent = new Intent(this.context, DownloadErrorReceiver.class);
        errorIntent.setAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_COMPLETED_NOTIFY");
        this.context.sendBroadcast(errorIntent);
    }

    /**
     * Finalizes the manager, has the store mark active tasks as failed, and frees the running slot
     * so a later startNext can start again.
     */
    public void stop() {
        TelvaLinManager.getInstance().wtmFinalize();
        this.store.markActiveAsFailed();
        currentTaskId = NO_TASK_ID;
    }

    public final void postErrorLog(String url, int errType, int errCode) {
        String model = Build.MODEL;
        String deviceName = Build.DEVICE;
        // The log type comes from getLogType on the server URL; the remaining constructor argument
        // is fixed at 2001.
        DownloadErrorBroadcaster broadcaster = new DownloadErrorBroadcaster(context, "com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_LOG", getLogType(url), 2001);
        broadcaster.sendErrorBroadcast(errType, errCode);
    }

    /**
     * Returns -1 for a null URL, 2 for one specific literal value and 1 for any other string.
     */
    public final int getLogType(String url) {
        if (url == null) {
            return -1;
        }
        if (url.equals("nasne")) {
            return 2;
        }
        return 1;
    }

    public interface DownloadListener {
        @MainThread
        void onDownloadFinished();

        @MainThread
        void onTransferError(@NonNull TelvaLinContentInfo contentInfo, int errorCode);

        @MainThread
        void onTransferSuccess(@NonNull TelvaLinContentInfo contentInfo);
    }

    /**
     * Static bridges through which the anonymous TransferListener reaches this instance's members
     * and the shared static state.
     */
    public static void postProgressStatic(DownloadNotifier outer, String programId, String title, long downloaded, long total, int progress) {
        outer.postProgressNotification(programId, title, downloaded, total, progress);
    }

    public static void postCompletedStatic(DownloadNotifier outer, int mbCount, int percent, String title) {
        outer.postCompletedNotification(mbCount, percent, title);
    }

    public static Object getLock() {
        return LOCK;
    }

    public static DownloadTaskDao getStore(DownloadNotifier outer) {
        return outer.store;
    }

    public static long getCurrentTaskId() {
        return currentTaskId;
    }

    /**
     * Returns the value just stored.
     */
    public static long setCurrentTaskId(long id) {
        currentTaskId = id;
        return currentTaskId;
    }

    public static Context getContext(DownloadNotifier outer) {
        return outer.context;
    }

    public static void postErrorLogStatic(DownloadNotifier outer, String url, int errType, int errCode) {
        outer.postErrorLog(url, errType, errCode);
    }

    public static void postErrorNotificationStatic(DownloadNotifier outer, String programId, int progress, String title) {
        outer.postErrorNotification(programId, progress, title);
    }

    public static DownloadListener getListener(DownloadNotifier outer) {
        return outer.listener;
    }

    public static NotificationFactory getNotificationFactory(DownloadNotifier outer) {
        return outer.notifier;
    }

    public static String getTag() {
        return TAG;
    }
}

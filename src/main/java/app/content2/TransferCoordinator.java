/*
 * Runs queued content transfers one at a time and manages the download service, notifier and
 * session they share. enqueue adds an item and, if nothing is running, starts it at once. Each
 * item passes through a recorder-manager wait and a start step on a single-thread executor. Its
 * completion or error is observed on the main thread and pulls the next item. A null subscriptions
 * field marks the idle state. The download service and notifier are created on first use and
 * released, together with the session keeper, when the service reports that downloading finished.
 */
package app.content2;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.util.Supplier;

import app.download2.CancelTask;
import app.download2.DownloadNotifier;
import app.download2.DownloadRequest;
import app.player.Notifications;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.TransferResult;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.recording.RecResponseException;
import com.draratro.tvsideview.common.recorder.RecorderSupportManager;
import com.draratro.tvsideview.common.telvalin.TelvaLinSessionKeeper;
import com.draratro.tvsideview.dtcpplayer.dewey.TelvaLinContentInfo;

import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 転送要求をキューに積み、順番に処理する。
 */
public class TransferCoordinator {

    public static final String TAG = "h";

    public final Context appContext;
    /**
     * Started on every enqueue and stopped only in onDownloadFinished.
     */
    public final TelvaLinSessionKeeper sessionKeeper;

    /**
     * Created lazily in enqueue and cleared in onDownloadFinished, so each run of downloads gets a
     * fresh progress builder.
     */
    public TransferNotifier notifier;

    /**
     * Non-null while the download service is in use; it is read and changed under this object's
     * lock in cancelTransfer, startService and onDownloadFinished.
     */
    public DownloadNotifier transferService;

    /**
     * Null means idle; enqueue uses that to decide whether to start the new item immediately.
     */
    public CompositeSubscription subscriptions;

    /**
     * Items waiting behind the one in flight; touched only on the main thread.
     */
    public final LinkedList<ContentItem> pendingQueue = new LinkedList<>();

    /**
     * Because there is a single worker thread, the recorder wait and start step of two items never
     * overlap.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public TransferCoordinator(@NonNull Context context) {
        this.appContext = context.getApplicationContext();

        this.sessionKeeper = TelvaLinSessionKeeper.getInstance(context);
    }

    @MainThread
    public void enqueue(@NonNull final ContentItem contentItem) {

        if (notifier == null) {
            notifier = new TransferNotifier(appContext);
        }
        // The supplier reads the notifier's current progress notification whenever the session
        // asks for one.
        this.sessionKeeper.start(Notifications.Ids.WIRELESS_TRANSFER, new Supplier<Notification>() {
            @Override
            public Notification get() {
                return notifier.getCurrentNotification();
            }
        });

        pendingQueue.offer(contentItem);
        // Only when idle is the item just offered polled back and started; otherwise it waits for
        // processNextInQueue. Example: enqueue A while idle and A starts. Enqueue B during A and B
        // stays queued. A's completion starts B, and B's completion finds the queue empty and
        // returns to idle.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();

            final ContentItem peek = pendingQueue.poll();
            if (peek != null) {
                subscribeTransfer(peek);
            }
        }
    }

    @MainThread
    public synchronized void cancelTransfer(final long id) {
        // With no service, nothing is sent, and a waiting cancel callback ends by timeout.
        if (this.transferService != null) {
            // キャンセルタスク経由でキャンセルを受け付ける
            this.transferService.dispatch(new CancelTask(id));
        }
    }

    /**
     * キューの次の要求を処理する。
     * キューが空であれば購読を解除する。
     */
    @MainThread
    public final void processNextInQueue() {
        final ContentItem peek = pendingQueue.poll();
        if (peek == null) {
            // Unsubscribing and clearing the field returns to idle, so the next enqueue starts at
            // once.
            subscriptions.unsubscribe();
            subscriptions = null;
        } else {
            subscribeTransfer(peek);
        }
    }

    @NonNull
    public final Action1<? super ContentItem> createStorageAction() {
        return new Action1<ContentItem>() {
            @Override
            public void call(ContentItem contentItem) {
                RecorderSupportManager recMgr = RecorderSupportManager.getInstance();
                // The manager is initialized with the application context on first use. The
                // executor thread then blocks in awaitUnlock before the start step runs.
                if (!recMgr.hasContext()) {
                    recMgr.initialize(appContext);
                }

                recMgr.awaitUnlock();
            }
        };
    }

    public boolean isSessionActive() {
        return this.sessionKeeper.isActive();
    }

    /**
     * 転送結果をログに記録する。
     */
    public final void saveTransferResult(
            int accessResponse,
            @Nullable String clientGuid,
            boolean isHd,
            long duration,
            @Nullable String clientName,
            @Nullable String keyword,
            long itemType) {

        // Storage is logged as SD card only when slot 1 is selected.
        TransferResult.Storage storage = StorageDirectories.getInstance().isSdCardSelected(appContext)
                ? TransferResult.Storage.SdCard
                : TransferResult.Storage.InternalStorage;

        TransferResult.Resolution resolution = isHd
                ? TransferResult.Resolution.HD
                : TransferResult.Resolution.SD;

        final ActionLogManager logManager = ActionLogManager.getInstance();
        logManager.reportTransferResult(accessResponse, storage, resolution, clientGuid, duration, clientName, keyword, itemType);
    }

    @NonNull
    public final Action1<? super ContentItem> createStartAction() {
        return new Action1<ContentItem>() {
            @Override
            public void call(ContentItem contentItem) {
                // Only items whose player equals this value reach the download service. Other
                // items start no transfer but still complete and advance the queue.
                if (contentItem.getPlayer() == DtcpPlayer.TVSPlayer) {
                    startService(contentItem);
                } else {
                    Objects.toString(contentItem.getPlayer());
                }
            }
        };
    }

    @WorkerThread
    public final synchronized void startService(@NonNull ContentItem data) {
        // The service is built once and reused for later items until onDownloadFinished clears it.
        if (this.transferService == null) {
            this.transferService = new DownloadNotifier(appContext, notifier,
                    new DownloadNotifier.DownloadListener() {

                        @MainThread
                        @Override
                        public void onTransferSuccess(@NonNull TelvaLinContentInfo info) {
                            // Success is logged with response code 0; the error path below logs
                            // the service's error code instead.
                            saveTransferResult(0, info.getDeviceType(), info.isHd(), info.getDuration(), info.getChannelName(), info.getTitle(), info.getSize());
                        }

                        @MainThread
                        @Override
                        public void onTransferError(@NonNull TelvaLinContentInfo info, int errorCode) {
                            saveTransferResult(errorCode, info.getDeviceType(), info.isHd(), info.getDuration(), info.getChannelName(), info.getTitle(), info.getSize());
                        }

                        @MainThread
                        @Override public void onDownloadFinished() {

                            // Stopping and clearing happen under the same lock as startService and
                            // cancelTransfer, so neither of them sees a half-stopped service.
                            synchronized (TransferCoordinator.this) {
                                transferService.stop();
                                transferService = null;
                            }
                            // Clearing notifier makes the next enqueue build a new one for the new
                            // session.
                            notifier = null;

                            sessionKeeper.stop();
                        }
                    });
        }

        // Each item becomes one request dispatched to the shared service; the device type is
        // passed as its numeric value.
        this.transferService.dispatch(new DownloadRequest(
                data.getUuid(),
                data.getDeviceName(),
                data.getMetadata(),
                data.getTitle(),
                data.getDetailInfo(),
                data.getTargetUri(),
                data.getIndex(),
                data.getExtraInfo(),
                data.getResumeKey(),
                data.getMimeType(),
                data.getResolution(),
                data.getDeviceType().getValue(),
                data.getContentType(),
                data.getSourceName(),
                data.isProtected(),
                data.getThumbnailUri(),
                data.getIconUri()
        ));
    }

    /**
     * 転送リクエストを実際に行う。
     */
    @MainThread
    public final void subscribeTransfer(@NonNull ContentItem data) {

        // Both doOnNext steps run on the executor thread. Results are observed on the main thread,
        // so processNextInQueue touches the queue only there.
        final Subscription subscription = Observable.just(data)
                .doOnNext(createStorageAction())
                .doOnNext(createStartAction())
                // 単一スレッドのExecutorで転送を直列化する
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ContentItem>() {
                               @Override
                               public void call(ContentItem c) {
                                   processNextInQueue();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                if (e instanceof RecResponseException) {
                                    RecResponseException rre = (RecResponseException)e;
                                    Objects.toString(rre);
                                }
                                // An error in either step, including a recorder response error,
                                // still advances the queue, so one failed item does not stall the
                                // ones behind it.
                                processNextInQueue();
                            }
                        });


        // Kept so processNextInQueue can unsubscribe everything when the queue empties.
        subscriptions.add(subscription);
    }
}

/*
 * Tracks requests to cancel transfers and reports each request's outcome through a callback. A
 * caller registers a callback for a download ID. That queues a pending entry with a five-second
 * timeout and asks the transfer coordinator to cancel. A result broadcast carrying the ID and a
 * boolean is handed back to the main thread and completes every pending entry with that ID. The
 * broadcast receiver stays registered while at least one entry is waiting and is unregistered when
 * the list empties, whether by result or by timeout. Enqueueing transfers and checking session
 * state pass straight through to the same coordinator.
 */
package app.content2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.draratro.tvsideview.common.util.AndroidCompatUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ダウンロードキャンセルを行う。
 */
public class DownloadCanceller {

    public static final String LOG_TAG = "g";

    /**
     * msec。
     * タイムアウトまでにレスポンスがなければエラーとする。
     */
    public static final int TIMEOUT_MS = 5000;

    /**
     * Process-wide instance, created on the first getInstance call; the shown code never clears
     * it.
     */
    public static DownloadCanceller instance;

    /**
     * The application context is kept rather than the caller's, so this long-lived singleton does
     * not hold an activity.
     */
    public final Context appContext;

    /**
     * キャンセルの結果を待つキャンセル要求リスト。
     */
    public final ArrayList<PendingCancel> pendingCancels = new ArrayList<>();

    /**
     * Timeouts and result dispatches are posted here, so they run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final TransferCoordinator coordinator;

    @NonNull
    public static synchronized DownloadCanceller getInstance(@NonNull final Context context) {
        if (instance == null) {
            instance = new DownloadCanceller(context);
        }
        return instance;
    }

    /**
     * Instantiates a new Download canceller.
     *
     * @param context the context
     */
    public DownloadCanceller(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
        this.coordinator = new TransferCoordinator(appContext);
    }

    @MainThread
    public void enqueueTransfer(@NonNull final ContentItem contentItem) {
        coordinator.enqueue(contentItem);
    }

    /**
     * ダウンロードキャンセルの結果のブロードキャストを待つ。
     * ブロードキャストを受けるとコールバックが呼ばれる。
     * タイムアウトまでにブロードキャストを受信すれば結果を通知する。
     * タイムアウトまでにブロードキャストを受信しなければ失敗。
     *
     * @param id       ダウンロードID
     * @param callback the callback
     */
    @MainThread
    public void registerCancelCallback(final long id, @NonNull CancelCallback callback) {

        synchronized (pendingCancels) {
            // The receiver is registered only when the list goes from empty to non-empty. One
            // registration serves every waiting entry and is undone in the timeout task or in
            // notifyCancelResult when the list empties again.
            if (pendingCancels.isEmpty()) {
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.draratro.tvsideview.dtcpplayer.action.CANCEL_DOWNLOAD_RESULT_ACTION");

                // From API 33 the receiver is registered as not exported, so other apps cannot
                // send to it.
                if (AndroidCompatUtil.isApi33OrLater()) {
                    appContext.registerReceiver(cancelReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    appContext.registerReceiver(cancelReceiver, intentFilter);
                }
            }

            // 応答を待ち始めた順にキューに入る
            final PendingCancel pending = new PendingCancel(id, callback);
            // If no matching result arrives within TIMEOUT_MS, the entry is dropped and the caller
            // gets onFailure; that call is made after the lock is released.
            pending.timeoutTask = new Runnable() {
                @Override
                public void run() {
                    synchronized (pendingCancels) {
                        pendingCancels.remove(pending);

                        if (pendingCancels.isEmpty()) {
                            // タイムアウトを受けたあとのブロードキャストは受け取らない
                            appContext.unregisterReceiver(cancelReceiver);
                        }
                    }

                    pending.callback.onFailure();
                }
            };
            // The task object is also the token that notifyCancelResult passes to removeCallbacks,
            // which lets the result path cancel this timeout.
            handler.postDelayed(pending.timeoutTask, TIMEOUT_MS);
            pendingCancels.add(pending);
        }

        // The cancel is sent only after the entry is queued, so the entry is already waiting when
        // any result arrives. If the coordinator has no active transfer service, the call sends
        // nothing and the entry ends by timeout with onFailure.
        coordinator.cancelTransfer(id);
    }

    public boolean isSessionActive() {
        return coordinator.isSessionActive();
    }

    @MainThread
    public final void notifyCancelResult(final long id, final boolean result) {

        final ArrayList<CancelCallback> callbackList = new ArrayList<>();

        synchronized (pendingCancels) {
            for (final Iterator<PendingCancel> ite = pendingCancels.iterator(); ite.hasNext(); ) {
                final PendingCancel pendingCancel = ite.next();
                // Every entry with this ID is completed, so two registrations for the same ID both
                // receive the one result. An ID with no entry changes nothing and leaves the
                // receiver registered.
                if (pendingCancel.id == id) {
                    // ここではリストに詰めるだけにして送出は後ほど
                    callbackList.add(pendingCancel.callback);

                    handler.removeCallbacks(pendingCancel.timeoutTask);

                    ite.remove();
                }
            }

            // Unregistering a receiver that is not registered throws, so this happens only when
            // this call removed the last entry; if nothing matched, the receiver's state is left
            // alone.
            if (!callbackList.isEmpty() && pendingCancels.isEmpty()) {
                appContext.unregisterReceiver(cancelReceiver);
            }
        }

        // Dispatch CancelCallback to callers
        // Do it outside of lock state
        for (CancelCallback callback : callbackList) {
            if (result) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    public final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an id extra are ignored. A missing result extra counts as
            // failure, so the callers get onFailure.
            if (intent != null && intent.hasExtra("id")) {
                final long id = intent.getLongExtra("id", -1);
                final boolean result = intent.getBooleanExtra("result", false);

                // Completion is posted to the main-looper handler rather than run inline, which
                // keeps all list changes and callbacks on the main thread alongside the timeout
                // tasks.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCancelResult(id, result);
                    }
                });
            }
        }
    };

    /**
     * キャンセルをリクエストしている要求。
     */
    public static class PendingCancel {

        public final long id;
        public final CancelCallback callback;

        /**
         * Set after construction because the task captures the entry itself; the result path later
         * uses it to remove the pending timeout.
         */
        public Runnable timeoutTask;

        public PendingCancel(long id, @NonNull CancelCallback callback) {
            this.id = id;
            this.callback = callback;
        }
    }

    /**
     * キャンセルの結果コールバック。
     */
    public interface CancelCallback {

        /**
         * キャンセル成功
         */
        void onSuccess();

        /**
         * キャンセル失敗
         */
        void onFailure();
    }
}

/*
 * Keeps a WorkManager job running while a session is active, and clears its notification when the
 * session ends. A process-wide singleton holds an active flag and a notification id. start
 * enqueues a tagged one-time worker; stop cancels all work with that tag and removes the
 * notification. Each worker waits on a shared CountDownLatch for up to eight minutes, and a newer
 * worker or onStopped releases that wait early. If the session is still active when the wait ends,
 * the worker enqueues a successor, so the chain renews itself until stop is called.
 */
package com.draratro.tvsideview.common.telvalin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.core.util.Supplier;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class TelvaLinSessionKeeper {

    /**
     * Blocks a background thread for long stretches, then decides whether to end or to hand off to
     * a successor request carrying the same notification id.
     */
    public static class SessionKeeperWorker extends Worker {
        public static final String KEY_NOTIFICATION_ID = "notification_id";
        public static final int TIMEOUT_MS = 8 * 60 * 1000; // 8 min
        public static final int RETRY_TIMEOUT_MS = 2 * 60 * 1000; // 2 min
        public static final String TAG = "SessionKeeperWorker";

        /**
         * Shared by every worker in the process. It holds the latch of the most recent waiter, or
         * null. getAndSet(null) in doWork and onStopped hands a latch to one releaser only.
         */
        public static final AtomicReference<CountDownLatch> pendingLatch = new AtomicReference<>();

        public static void start(Context context, int notificationId) {
            enqueue2(context, notificationId);
        }

        public static void stop(Context context) {
            cancel2(context);
            // cancel2は非同期であり、worker終了を待ってはいない。
        }

        /**
         * Cancels every request with TAG, including successors a worker enqueued to renew the
         * chain.
         */
        public static void cancel2(@NonNull Context context) {
            WorkManager.getInstance(context).cancelAllWorkByTag(TAG);
        }

        /**
         * The notification id goes in the input data because WorkManager builds the worker itself.
         * Each call enqueues a separate request with no uniqueness policy, so repeated calls can
         * leave several queued.
         */
        public static void enqueue2(@NonNull Context context, @IdRes int notificationId) {
            Data.Builder data = new Data.Builder();
            data.putInt(KEY_NOTIFICATION_ID, notificationId);
            OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(SessionKeeperWorker.class)
                    .addTag(TAG)
                    .setInputData(data.build())
                    .build();
            WorkManager.getInstance(context).enqueue(req);
        }

        public SessionKeeperWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        /**
         * Returns success on every path. Continuation comes from enqueueing a new request rather
         * than from a retry result.
         */
        @Override
        @NonNull
        public Result doWork() {
            Objects.toString(getId());

            // early exit check その１
            final TelvaLinSessionKeeper instance = TelvaLinSessionKeeper.peekInstance();
            // A request can run when no keeper was ever created in this process. The notification
            // from the stored id is then cleared and nothing else happens.
            if (instance == null) {
                // Falls back to -1 when the input data lacks the key.
                int notificationId = getInputData().getInt(KEY_NOTIFICATION_ID, -1);

                // notification消去
                Context context = getApplicationContext();
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);

                return Result.success();
            }

            // Releases the predecessor before installing its own latch, so only the newest worker
            // keeps blocking.
            CountDownLatch latch = pendingLatch.getAndSet(null);
            if (latch != null) {
                // 以前の session keeper を強制終了し
                latch.countDown();
            }
            // 新しい latch で自身を待機させる
            pendingLatch.set(latch = new CountDownLatch(1));

            try {
                // Returns when a newer worker or onStopped counts down, or after TIMEOUT_MS. The
                // boolean result is ignored, so both cases reach the check below.
                latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                ex.getMessage();
            }

            // early exit check その２
            {
                // After stop() clears active, this is false and the worker simply ends without
                // renewing.
                if (peekInstance() != null && peekInstance().isActive()) {
                    // キャンセルされなかったが、activeが残っていた場合は、キューの後ろに回して他のworker終了を待つ。
                    final int id = getInputData().getInt(KEY_NOTIFICATION_ID, -1);
                    // When the successor starts, its doWork takes retryLatch from pendingLatch and
                    // counts it down, which frees this worker.
                    enqueue2(getApplicationContext(), id);

                    // isStopped is true once WorkManager has cancelled this work, so there is
                    // nothing left to wait for.
                    if (!isStopped()) {
                        // 他SWの待機完了を待つ。複数worker対応。
                        CountDownLatch retryLatch = new CountDownLatch(1);
                        pendingLatch.set(retryLatch);
                        try {
                            // Bounded so the worker still ends if the successor never starts.
                            retryLatch.await(RETRY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException ex) {
                            ex.getMessage();
                        }
                    }
                }
            }

            Objects.toString(getId());
            return Result.success();
        }

        /**
         * Releases whichever latch is currently pending so a blocked doWork returns promptly. That
         * latch may belong to another worker, not this one.
         */
        @Override
        public void onStopped() {
            CountDownLatch latch = pendingLatch.getAndSet(null);
            if (latch != null) {
                latch.countDown();
            }
            super.onStopped();
        }
    }

    /**
     * Written only by getInstance under its lock. Read without a lock through peekInstance,
     * including from worker threads.
     */
    public static TelvaLinSessionKeeper instance;

    public final Context context;

    /**
     * Set by start and stop, and read by workers on their background threads to decide whether to
     * renew.
     */
    public boolean active = false;

    public int notificationId;

    public TelvaLinSessionKeeper(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    public static TelvaLinSessionKeeper peekInstance() {
        return instance;
    }

    /**
     * Creating the singleton cancels any tagged work left from earlier, so stale workers do not
     * keep running before start is called.
     */
    public static synchronized TelvaLinSessionKeeper getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new TelvaLinSessionKeeper(context);
            // 残っているworkerを停止
            WorkManager.getInstance(context.getApplicationContext())
                    .cancelAllWorkByTag(SessionKeeperWorker.TAG);
        }
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * While already active, the call returns without enqueueing, so the notification id from the
     * first call is kept.
     */
    public void start(@IdRes int notificationId, @NonNull Supplier<Notification> notificationSupplier) {
        if (active) {
            // already active.
            return;
        }
        active = true;

        this.notificationId = notificationId;
        SessionKeeperWorker.start(context, notificationId);
    }

    @MainThread
    public void stop() {
        if (!active) {
            // already stopped.
            return;
        }
        // Cleared before cancelling, so a worker that wakes up concurrently sees the session
        // inactive and does not enqueue a successor.
        active = false;

        SessionKeeperWorker.stop(context);
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(this.notificationId);
    }
}

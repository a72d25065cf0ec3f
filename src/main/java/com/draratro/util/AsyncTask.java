/*
 * Runs doInBackground inside a FutureTask on an executor and posts the outcome to the main looper,
 * where finish picks onCancelled or onPostExecute by the cancel flag and then marks the task
 * FINISHED. executeOnExecutor moves the status from PENDING to RUNNING, so each instance starts
 * once, and the serial executor chains tasks through the shared pool one at a time.
 */
package com.draratro.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's own AsyncTask, with the same contract as the platform's: doInBackground runs on an
 * executor, onPreExecute, onProgressUpdate and onPostExecute (or onCancelled for a cancelled task)
 * on the main thread. Unlike the platform class, executeOnExecutor can be overridden and returns
 * this type, and it runs on every API level.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * The pool queue holds 128 tasks: threads beyond the core are added only once it is full, and
     * a task past the maximum is rejected by the executor's default policy. With 4 CPUs the pool
     * keeps 5 core threads and grows to 9.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);

    /** Runs tasks in parallel. */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CPU_COUNT + 1,
            CPU_COUNT * 2 + 1, 1, TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);

    /** Runs tasks one at a time, in the order they were started. */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    /**
     * Bound to the main looper, so every callback posted through it runs on the main thread
     * whichever thread posts it.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private final FutureTask<Result> mFuture;
    private volatile Status mStatus = Status.PENDING;
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private Params[] mParams;

    public AsyncTask() {
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                // Set first, so done() can tell a task that started from one cancelled before it
                // ran.
                mTaskInvoked.set(true);
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // The result is posted from the worker thread here; done() then sees mTaskInvoked
                // and does not post it again.
                return postResult(doInBackground(mParams));
            }
        }) {
            @Override
            protected void done() {
                try {
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    // ignored
                } catch (ExecutionException e) {
                    // A failure in doInBackground is rethrown on the worker thread, and no finish
                    // callback is posted for it.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    // Reached when the task is cancelled; if the callable never started,
                    // onCancelled still runs, with null.
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    private void postResultIfNotInvoked(Result result) {
        if (!mTaskInvoked.get()) {
            postResult(result);
        }
    }

    private Result postResult(final Result result) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
        return result;
    }

    private void finish(Result result) {
        // The flag is read when finish runs on the main thread, so a cancel that lands after
        // doInBackground returned but before this runs still leads to onCancelled with the real
        // result.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    public final Status getStatus() {
        return mStatus;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Set before cancelling the future so that finish and publishProgress see the flag even
        // when the future has already completed and cancel returns false.
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    /** Runs the task on {@link #SERIAL_EXECUTOR}. Call on the main thread. */
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    /** Runs the task on the given executor. Call on the main thread; a task runs only once. */
    public AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException(mStatus == Status.RUNNING
                    ? "Cannot execute task: the task is already running."
                    : "Cannot execute task: the task has already been executed (a task can be executed only once)");
        }
        mStatus = Status.RUNNING;
        onPreExecute();
        // onPreExecute runs on the calling thread before the parameters are stored and the future
        // is submitted.
        mParams = params;
        exec.execute(mFuture);
        return this;
    }

    protected final void publishProgress(final Progress... values) {
        // Checked only when posting; an update already posted still runs after a later cancel.
        if (!isCancelled()) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        Runnable mActive;

        @Override
        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // In finally so the next task still starts when one throws.
                        scheduleNext();
                    }
                }
            });
            // mActive is null only when the chain is idle, so the first task starts it and later
            // ones wait for scheduleNext.
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((mActive = mTasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }
}

package com.draratro.mexi.orb.client;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Util to manage task execution.
 * 
 */
final class ThreadingUtil {

    private static final String TAG = ThreadingUtil.class.getSimpleName();
    /**
     * A single daemon timer thread runs every timeout task in turn, so a slow cmd delays the
     * others. A runtime exception from a cmd is logged and does not cancel the timer.
     */
    private static Timer sTimeoutTimer = new Timer(true);

    private ThreadingUtil() {
    }

    /**
     * Run the task on the context's executor, or on a new thread if there is no executor.
     * 
     * @param context
     *            To retrieve the executor service.
     * @param cmd
     *            The task to run.
     */
    static void runAsync(PeerContext context, Runnable cmd) {

        ExecutorService executor = context.getExecutorService();
        if (null != executor) {
            try {
                executor.execute(cmd);
            } catch (RejectedExecutionException e) {
                OrbLogger.log(TAG, "Rejected to execute task on the executor, running it on a new thread");
                new Thread(cmd).start();
            }
        } else {
            new Thread(cmd).start();
        }
    }

    static void setTimeoutTask(final Runnable cmd, int timeout) {
        // Zero is rejected along with negative values, and timeout is in milliseconds.
        if (timeout <= 0) {
            throw new IllegalArgumentException("Minus timeout is not allowed.");
        }
        sTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    cmd.run();
                } catch (RuntimeException e) {
                    OrbLogger.log(TAG, "Timeout task failed: " + e);
                }
            }
        }, timeout);
    }
}

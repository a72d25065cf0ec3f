/*
 * Runs a callback on the given Handler at the start of each wall-clock minute until cancelled.
 * start schedules the first run, and each run calls the callback and then schedules the next.
 * cancel removes the pending post and clears the callback. The refresher posts itself as the
 * Runnable, so removeCallbacks(this) finds it.
 */
package com.draratro.tvsideview.util;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

public class SyncRefresher implements Runnable {

    public static final String TAG = "SyncRefresher";

    public enum RefreshInterval {

        EVERY_MINUTE;

        public static RefreshInterval[] allIntervals() {
            return new RefreshInterval[] {
                EVERY_MINUTE
            };
        }
    }

    public final RefreshInterval interval;
    public final Handler handler;

    public Runnable callback;
    public boolean started;

    public SyncRefresher(Handler handler, Runnable callback) {
        this(handler, callback, RefreshInterval.EVERY_MINUTE);
    }

    public SyncRefresher(Handler handler, Runnable callback, RefreshInterval interval) throws NullPointerException {
        if (handler == null || callback == null || interval == null) {
            throw new NullPointerException();
        }

        this.handler = handler;
        this.callback = callback;
        this.interval = interval;
    }

    public void cancel() {
        handler.removeCallbacks(this);
        callback = null;
    }

    /**
     * Example: now = 125,000 ms is minute 2, the next boundary is 180,000, so the delay is 55,000.
     * At exactly 120,000 the delay is a full 60,000, never 0.
     */
    public long computeDelay(RefreshInterval interval, long now) {
        switch (interval) {
            case EVERY_MINUTE:
                long minute = TimeUnit.MILLISECONDS.toMinutes(now);
                minute += 1;
                long time = TimeUnit.MINUTES.toMillis(minute);
                return time - now;
        }
        return 0;
    }

    public void scheduleNext() {
        long now = System.currentTimeMillis();
        long delay = computeDelay(interval, now);
        handler.postDelayed(this, delay);
    }

    public void start() {
        if (callback == null) {
            return;
        }
        // started is never reset and cancel nulls the callback, so a cancelled refresher cannot be
        // started again.
        if (started) {
            return;
        }
        started = true;
        scheduleNext();
    }

    @Override
    public void run() {
        // The field is read once into a local, so a cancel between the null check and the call
        // cannot leave a null to run.
        Runnable callback = this.callback;
        if (callback == null) {
            return;
        }
        callback.run();
        scheduleNext();
    }
}

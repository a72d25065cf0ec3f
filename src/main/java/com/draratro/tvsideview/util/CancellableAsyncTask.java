/*
 * Adds a pause handshake to AsyncTask. Another thread calls requestCancel; the background work
 * calls waitIfCancelled and blocks on a one-count latch; releaseLatch then counts the latch down
 * and clears both the latch and the flag. lock guards pendingLatch, and while a latch exists a
 * second waitIfCancelled call returns at once instead of waiting.
 */
package com.draratro.tvsideview.util;

import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;

public abstract class CancellableAsyncTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

    public static final String TAG = "n";

    public volatile boolean cancelRequested = false;
    public CountDownLatch pendingLatch;
    public final Object lock = new Object();

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    public void requestCancel() {
        cancelRequested = true;
    }

    /**
     * Does nothing if no waiter has created a latch yet, and in that case cancelRequested stays
     * set.
     */
    public void releaseLatch() {
        synchronized (lock) {
            if (pendingLatch != null) {
                pendingLatch.countDown();
                pendingLatch = null;
                cancelRequested = false;
            }
        }
    }

    public void waitIfCancelled() {
        if (cancelRequested) {
            CountDownLatch latch;
            synchronized (lock) {
                if (pendingLatch != null) {
                    return;
                }
                latch = pendingLatch = new CountDownLatch(1);
            }

            try {
                latch.await();
            } catch (InterruptedException e) {
                synchronized (lock) {
                    if (pendingLatch == latch) {
                        pendingLatch = null;
                    }
                }
                Thread.currentThread().interrupt();
            }
        }
    }

}

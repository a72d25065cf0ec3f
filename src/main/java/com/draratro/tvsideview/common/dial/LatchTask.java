package com.draratro.tvsideview.common.dial;

import util.threads.CancellableTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base class for tasks that are controlled by counting down a latch.
 */
public abstract class LatchTask extends CancellableTask {
    public final CountDownLatch latch;
    public final Object lock = new Object();

    /**
     * Cancels the task.
     *
     * @return true when task is cancelled, otherwise false if already terminated
     */
    @Override
    public boolean cancel() {
        // Counts the latch down to zero under the lock so it cannot race countDown, which releases
        // the waiting thread. Returns false when all counts were already used.
        synchronized (lock) {
            long count = latch.getCount();
            if (count != 0L) {
                super.cancel();
                // release all remaining counts so the waiting thread wakes up
                for (int ix = 0; ix < count; ix++) {
                    latch.countDown();
                }
                return true;
            }
        }
        return false;
    }

    public LatchTask(int size) {
        latch = new CountDownLatch(size);
    }

    /**
     * Shares the lock with cancel, so a count is never lost or doubled during cancellation.
     */
    public void countDown() {
        synchronized (lock) {
            latch.countDown();
        }
    }

    // waits up to 60 seconds for all counts
    public boolean awaitCompletion() throws InterruptedException {
        // Returns true once the count reaches zero and false on timeout.
        return latch.await(60000L, TimeUnit.MILLISECONDS);
    }
}

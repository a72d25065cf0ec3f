/*
 * Exercises a TaskPool with room for one task, using BlockingTask, whose background work waits on
 * a latch until the test opens it. Each test queues two keyed tasks and checks that the second
 * stays PENDING while the first runs. Then it frees the slot, either by letting the first task
 * finish or by cancelling it by key.
 */
package com.draratro.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

/** A full pool keeps a new task waiting and starts it when a running one completes. */
@RunWith(RobolectricTestRunner.class)
public class TaskPoolTest {

    /**
     * The latch lets the test decide when doInBackground returns, so the task holds the pool's
     * only slot for as long as needed.
     */
    static class BlockingTask extends TaskPool.SimpleTask {
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        protected Void doInBackground(Void... params) {
            try {
                release.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it, then returns as if released.
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    @Test
    public void waitingTaskStartsWhenARunningOneCompletes() throws Exception {
        TaskPool pool = TaskPool.Builder.build(1);
        BlockingTask first = new BlockingTask();
        BlockingTask second = new BlockingTask();
        first.key("first");
        second.key("second");

        pool.execute(first);
        pool.execute(second);
        assertEquals(AsyncTask.Status.RUNNING, first.getStatus());
        assertEquals(AsyncTask.Status.PENDING, second.getStatus());

        // Opening second's latch first does no harm: when second starts, its latch is already
        // open, so it returns at once.
        second.release.countDown();
        first.release.countDown();
        // Polls up to 3000 times at 20 ms each, about 60 seconds. Each turn drains the main looper
        // so that work posted there, such as a finished task's completion, can run.
        for (int i = 0; i < 3000 && second.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, first.getStatus());
        assertEquals(AsyncTask.Status.FINISHED, second.getStatus());
    }

    @Test
    public void waitingTaskStartsWhenTheRunningOneIsCancelled() throws Exception {
        TaskPool pool = TaskPool.Builder.build(1);
        BlockingTask first = new BlockingTask();
        BlockingTask second = new BlockingTask();
        first.key("first");
        second.key("second");

        pool.execute(first);
        pool.execute(second);
        assertEquals(AsyncTask.Status.PENDING, second.getStatus());

        // Cancelling by the key given to first frees the slot. The test expects second to be
        // RUNNING right away, with no looper idle in between.
        pool.cancel("first");
        assertEquals(AsyncTask.Status.RUNNING, second.getStatus());

        // Opens both latches so that no background thread stays blocked after the test.
        first.release.countDown();
        second.release.countDown();
    }
}

/*
 * Records the outcome of one NASNE or BDR reservation check in the shared DeleteTimersTask state.
 * Each result increments completedCount, and a success also adds the item to deletedItems and
 * decrements remainingCount. The latch is released last, so the worker thread only moves on to the
 * next item after the counters are updated.
 */
package app.recording.errors;

import com.draratro.tvsideview.functions.recording.reservation.ReservationCheckTask;

import java.util.concurrent.CountDownLatch;

class NasneDeleteCallback implements ReservationCheckTask.ReservationCheckCallback {
    protected final ReservationItem item;

    protected final DeleteTimersTask task;

    protected final CountDownLatch latch;

    public NasneDeleteCallback(DeleteTimersTask task, CountDownLatch latch, ReservationItem item) {
        this.task = task;
        this.latch = latch;
        this.item = item;
    }

    @Override
    public void onResult(boolean isSuccessful) {
        task.completedCount.incrementAndGet();
        if (isSuccessful) {
            task.deletedItems.add(item);
            task.remainingCount.decrementAndGet();
        }
        latch.countDown();
    }
}

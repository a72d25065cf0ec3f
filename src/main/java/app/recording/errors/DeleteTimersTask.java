/*
 * Deletes the selected timer reservations one at a time on a background thread. Each queued item
 * is matched to its device by getEndText(). Core TV reservations go through ReservationCanceler
 * and NASNE or BDR ones through ReservationCheckTask. After starting each request, the worker
 * blocks on a one-count latch until that item's callback counts it down. The callbacks write into
 * the deleted list and counters the fragment passed in. Whether the queue empties, the loop is
 * cancelled, or an exception escapes, one DeleteFinishedRunnable is posted to the UI thread to
 * report the result.
 */
package app.recording.errors;

import app.devices.DeviceRecordUtils;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.functions.recording.reservation.ReservationCanceler;
import com.draratro.tvsideview.functions.recording.reservation.ReservationCheckTask;
import com.draratro.tvsideview.util.CancellableAsyncTask;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

class DeleteTimersTask extends CancellableAsyncTask<Void, Void, Void> {
    /**
     * Items whose deletion a callback reported as successful; created by the fragment and handed
     * back to it in onDeleteFinished.
     */
    protected final CopyOnWriteArrayList deletedItems;

    protected final TimerListFragment2 fragment;

    /**
     * Starts at the number of queued items and drops by one per success, e.g. 3 queued with 2
     * deleted ends at 1, which makes the fragment show the error toast.
     */
    protected final AtomicInteger remainingCount;

    protected final AtomicInteger completedCount;

    /**
     * Canceler for the core TV item currently being removed, kept so onCancelled can abort its
     * request.
     */
    protected ReservationCanceler reservationHelper;

    /**
     * Work queue shared with the fragment; items are removed from it as they are taken.
     */
    protected final CopyOnWriteArrayList pendingItems;

    public DeleteTimersTask(TimerListFragment2 fragment, CopyOnWriteArrayList pendingItems, AtomicInteger completedCount, CopyOnWriteArrayList deletedItems, AtomicInteger remainingCount) {
        this.remainingCount = remainingCount;
        this.fragment = fragment;
        this.pendingItems = pendingItems;
        this.completedCount = completedCount;
        this.deletedItems = deletedItems;
    }

    /**
     * The check task carries a NasneDeleteCallback holding the latch. If the device is not
     * registered with the connection helper yet, the check is deferred and DeviceConnectCallback
     * runs it after connecting; otherwise it starts at once. Either way the caller then waits on
     * the latch.
     */
    protected void deleteTimerOnDevice(ReservationItem item, DeviceRecord device, CountDownLatch latch) {
        ReservationCheckTask checkTask = new ReservationCheckTask(fragment.getActivity(), device, item.getReservation(), new NasneDeleteCallback(this, latch, item));
        if (!((TvSideViewApplication) fragment.getActivity().getApplicationContext()).getConnectionHelper().isRegisteredRecord(device)) {
            // Connect to the device first; the check runs once the connection is up
            TelepathyConnectUtil.getInstance(fragment.getActivity()).connectDlnaChecked(device.getTelepathyDeviceId(), new DeviceConnectCallback(this, device, checkTask));
            return;
        }
        checkTask.fetchScheduleInfo();
    }

    /**
     * The inner loop picks the next item that has a device and handles it. The outer loop checks
     * for cancellation between items. Each of the three exits posts exactly one finished report.
     */
    @Override
    public Void doInBackground(Void... params) {
        try {
            while (true) {
                ReservationItem item;
                while (true) {
                    // An empty queue ends the task, whether it was empty on entry or was emptied
                    // by earlier items.
                    if (pendingItems.isEmpty()) {
                        fragment.getActivity().runOnUiThread(new DeleteFinishedRunnable(this));
                        return null;
                    }

                    // Items are taken from the head, so deletion follows selection order. Each
                    // item is removed before it is tried and is never retried.
                    item = (ReservationItem) pendingItems.remove(0);
                    DeviceRecord tmp = DeviceRecordUtils.findRecordByUuid(fragment.getActivity().getApplication(), item.getEndText());
                    // An item with no matching device is dropped without touching the counters, so
                    // it still counts as remaining.
                    if (tmp == null) {
                        continue;
                    }

                    switch (tmp.getDeviceType().getMajorType()) {
                        case CORETV:
                            // Core TV
                            final CountDownLatch localCoreTvLatch = new CountDownLatch(1);
                            reservationHelper = new ReservationCanceler(fragment.getActivity(), tmp, item.getReservation(), new CoreTvDeleteCallback(this, localCoreTvLatch, item));
                            reservationHelper.removeReservation();
                            // Blocks this worker until CoreTvDeleteCallback counts down, so only
                            // one deletion is in flight at a time.
                            localCoreTvLatch.await();
                            break;
                        case NASNE:
                            // fall through
                        case BDR:
                            final CountDownLatch localNasneLatch = new CountDownLatch(1);
                            deleteTimerOnDevice(item, tmp, localNasneLatch);
                            localNasneLatch.await();
                            break;
                        // Other device types are skipped and left counted as remaining.
                        default:
                            break;
                    }
                    // Leave the inner loop after one handled item so the cancellation check below
                    // runs between items.
                    break;
                }

                // The fragment's cancel dialog drives this pause through requestCancel, cancel and
                // releaseLatch; the loop stops only when isCancelled() is true.
                waitIfCancelled();
                if (isCancelled()) {
                    break;
                }
            }

        } catch (InterruptedException localInterruptedExecution) {
            // An interrupt during a latch wait still reports whatever was deleted so far.
            fragment.getActivity().runOnUiThread(new DeleteFinishedRunnable(this));
            return null;
        } catch (Throwable localObject) {
            // Any other failure reports first, so the fragment still dismisses its progress
            // dialog, and is then rethrown.
            fragment.getActivity().runOnUiThread(new DeleteFinishedRunnable(this));
            throw localObject;

        }
        fragment.getActivity().runOnUiThread(new DeleteFinishedRunnable(this));
        return null;
    }

    /**
     * Aborts the core TV request in flight, if one was started.
     */
    @Override
    public void onCancelled() {
        if (reservationHelper != null) {
            reservationHelper.cancelRequest();
        }
    }
}

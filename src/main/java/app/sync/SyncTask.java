/*
 * Base for per-device sync jobs. Subclasses report their syncing state, accept start requests, and
 * receive completion through onSyncFinished. finish calls onSyncFinished while holding the
 * class-wide SyncTask lock, so completions from all tasks run one at a time.
 */
package app.sync;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SyncTask {
    public abstract boolean isSyncing(String syncId);
    public abstract void startSync(String syncId, Callbacks.Callback2<RecordingKey, DeviceRecord> callback);

    public void finish(final int resultCode, final String errorMsg) {
        // When the caller holds this instance's lock, deliver the result from another thread
        if (Thread.holdsLock(this)) {
            // A one-thread executor is shut down right after the submit, so its thread ends once
            // the task has run, and the caller returns without waiting. The completion path
            // therefore takes the SyncTask class lock before any instance lock, instead of while
            // this instance's lock is already held.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    synchronized (SyncTask.class) {
                        onSyncFinished(resultCode, errorMsg);
                    }
                }
            });
            executor.shutdown();
        } else {
            synchronized (SyncTask.class) {
                onSyncFinished(resultCode, errorMsg);
            }
        }
    }

    public abstract void onSyncFinished(int resultCode, String errorMsg);
}

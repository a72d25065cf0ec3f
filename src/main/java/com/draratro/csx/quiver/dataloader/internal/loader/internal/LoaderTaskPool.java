package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tasks of a loader group that have not finished, each kept under the metadata list URL it
 * loads; guarded by the group's shared lock.
 */
public class LoaderTaskPool {

    private final Object mLock;
    private final Map<LoaderTask, String> mTasks = new HashMap<>();

    public LoaderTaskPool(@NonNull Object sharedLock) {
        mLock = sharedLock;
    }

    public void add(@NonNull LoaderTask task, @NonNull String key) {
        synchronized (mLock) {
            mTasks.put(task, key);
        }
    }

    public void remove(@NonNull LoaderTask task) {
        synchronized (mLock) {
            mTasks.remove(task);
        }
    }

    public int noOfRunningTasks() {
        synchronized (mLock) {
            int count = 0;
            for (LoaderTask task : mTasks.keySet()) {
                if (!task.isDone()) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Cancels every unfinished task; true if all of them accepted the cancellation.
     */
    public boolean cancelAll(boolean mayInterruptIfRunning) {
        List<LoaderTask> tasks;
        synchronized (mLock) {
            tasks = new ArrayList<>(mTasks.keySet());
            mTasks.clear();
        }
        boolean all = true;
        for (LoaderTask task : tasks) {
            if (!task.isDone() && !task.cancel(mayInterruptIfRunning)) {
                all = false;
            }
        }
        return all;
    }
}

/*
 * Asks every source to load its app list at the same time, waits on a latch sized to the number of
 * sources, and reports one merged outcome. Each source callback records its result code, appends
 * its apps to the shared list and counts the latch down once. run blocks until all sources have
 * answered, the 60 second wait runs out or the task is cancelled. The listener always receives the
 * combined apps from all sources, including sources that failed.
 */
package com.draratro.tvsideview.common.dial;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application list loading task.
 *
 * Loads the application lists of all sources in parallel on worker threads.
 * A successful result wins all non successful ones.
 */
public class ParallelAppListTask extends LatchTask {
    public static final String TAG = "f";

    @SuppressWarnings("unused")
    private static String getTag() {
        return TAG;
    }

    public final List<AppListSource> clients;
    /**
     * Both collections take writes from the source callbacks, so they use concurrent types.
     */
    public final Map<AppListSource, ResultCode> results = new ConcurrentHashMap<AppListSource, ResultCode>();
    public List<AppInfo> apps = new CopyOnWriteArrayList<AppInfo>();
    public AppListSource.AppListListener listener;

    public ParallelAppListTask(List<AppListSource> list) {
        // The latch needs one count per source. With an empty list the wait returns at once and
        // complete reports Error, because no result is Ok.
        super(list.size());
        clients = new ArrayList<AppListSource>(list);
    }

    private void complete() {
        if (isCancelled()) {
            notifyListener(ResultCode.Canceled);
            return;
        }
        for (java.util.Map.Entry<AppListSource, ResultCode> entry : results.entrySet()) {
            ResultCode result = entry.getValue();
            // Only Ok counts as success. For example, results NotFound and Ok give Ok, while
            // Created alone gives Error.
            if (result == ResultCode.Ok) {
                notifyListener(result);
                return;
            }
        }
        notifyListener(ResultCode.Error);
    }

    public final void notifyListener(ResultCode result) {
        AppListSource.AppListListener current = listener;
        if (current != null) {
            current.onAppList(apps, result);
        }
    }

    public void setListener(AppListSource.AppListListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        for (final AppListSource source : clients) {
            source.loadAppListAsync(new AppListSource.AppListListener() {
                @Override
                public void onAppList(List<AppInfo> list, ResultCode result) {
                    ParallelAppListTask.getTag();
                    Objects.toString(result);

                    if (ParallelAppListTask.this.isCancelled()) {
                        // After a cancel the callback does not count down, because cancel has
                        // already released the latch.
                        return;
                    }

                    results.put(source, result);
                    if (list != null) {
                        apps.addAll(list);
                    }
                    countDown();
                }
            });
        }
        try {
            // A timeout reports Error even if some sources have already succeeded.
            if (!awaitCompletion()) {
                notifyListener(ResultCode.Error);
                return;
            }
        } catch (InterruptedException e) {
            e.getMessage();
            notifyListener(ResultCode.Canceled);
            return;
        }

        complete();
    }
}

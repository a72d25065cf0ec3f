/*
 * Asks every source to refresh its app list at the same time and merges the answers into one
 * listener call. The latch starts at the number of sources. Each callback stores the source's
 * result code, adds any list it received and counts down. run waits up to 60 seconds for all
 * answers. It reports Ok if any source returned Ok, Error on timeout or when no source returned
 * Ok, and Canceled on cancel or interrupt. The apps from every answering source are passed along
 * whatever the outcome.
 */
package com.draratro.tvsideview.common.dial;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application list refresh task.
 *
 * Refreshes the application lists of all sources in parallel on worker threads.
 */
public class ParallelRefreshTask extends LatchTask {
    public static final String TAG = "g";

    @SuppressWarnings("unused")
    private static String getTag() {
        return TAG;
    }

    public final List<AppListSource> clients;
    public final Map<AppListSource, ResultCode> results = new ConcurrentHashMap<AppListSource, ResultCode>();
    public List<AppInfo> apps = new CopyOnWriteArrayList<AppInfo>();
    public AppListSource.AppListListener listener;

    public ParallelRefreshTask(List<AppListSource> list) {
        // One count per source. With no sources the wait ends at once, and complete reports Error
        // because the results map is empty.
        super(list.size());
        clients = new ArrayList<AppListSource>(list);
    }

    private void notifyListener(ResultCode result) {
        AppListSource.AppListListener current = listener;
        if (current != null) {
            current.onAppList(apps, result);
        }
    }

    /**
     * Completes the task.
     * A successful result wins all non successful ones.
     */
    public void complete() {
        if (isCancelled()) {
            notifyListener(ResultCode.Canceled);
            return;
        }
        for (java.util.Map.Entry<AppListSource, ResultCode> entry : results.entrySet()) {
            ResultCode result = entry.getValue();
            // Created and the other success-like codes do not count here. For example, results
            // Unauthorized and Ok give Ok, while Created alone gives Error.
            if (result == ResultCode.Ok) {
                notifyListener(result);
                return;
            }
        }
        notifyListener(ResultCode.Error);
    }

    public void setListener(AppListSource.AppListListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        for (final AppListSource source : clients) {
            // A source may answer inside this call, as DialExClient does when it has no apps list
            // URL. The count still drops before the wait below, so nothing is lost.
            source.refreshAppListAsync(new AppListSource.AppListListener() {
                @Override
                public void onAppList(List<AppInfo> list, ResultCode result) {
                    ParallelRefreshTask.getTag();
                    Objects.toString(result);

                    if (ParallelRefreshTask.this.isCancelled()) {
                        // Late answers after a cancel are dropped without counting down, because
                        // cancel has already released every count.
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
            // When the 60 second wait runs out, the report is Error, and results that arrived
            // earlier are not checked.
            if (!awaitCompletion()) {
                notifyListener(ResultCode.Error);
                return;
            }
        } catch (InterruptedException e) {
            // An interrupted wait reports Canceled with whatever apps have arrived so far.
            e.getMessage();
            notifyListener(ResultCode.Canceled);
            return;
        }

        complete();
    }
}

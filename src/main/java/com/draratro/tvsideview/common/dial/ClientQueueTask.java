package com.draratro.tvsideview.common.dial;

import util.threads.CancellableTask;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.PriorityQueue;

/**
 * Launcher task using client queue to launch.
 * Clients are tried one after another; plain DIAL clients are tried before DIAL Extended clients.
 * Results Ok, Created and RequestEntityTooLarge stop the queue processing, other results
 * move on to the next client while any is left.
 */
public class ClientQueueTask extends CancellableTask {
    public static final String TAG = "b";

    @SuppressWarnings("unused")
    private static String getTag() {
        return TAG;
    }

    /**
     * Orders plain DIAL clients before DialExClient ones. Clients of the same kind compare equal,
     * so PriorityQueue gives no order among them.
     */
    public class ClientComparator implements Comparator<DialQueueClient> {

        public ClientComparator() {
        }

        @Override
        public int compare(DialQueueClient lhs, DialQueueClient rhs) {
            boolean lhsIsExClient = lhs instanceof DialExClient;
            boolean rhsIsExClient = rhs instanceof DialExClient;

            if (lhsIsExClient) {
                if (rhsIsExClient) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                if (rhsIsExClient) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    public final PriorityQueue<DialQueueClient> queue;
    public final String uuid;
    public final String appId;
    public AppLauncher.ResultListener listener;

    public ClientQueueTask(List<DialQueueClient> list, String uuid, String appId) {
        // PriorityQueue needs a capacity of at least 1, so an empty list gets
        // a capacity of 1 here.
        queue = new PriorityQueue<DialQueueClient>(Math.max(1, list.size()), new ClientComparator());
        for (DialQueueClient client : list) {
            queue.add(client);
        }
        this.uuid = uuid;
        this.appId = appId;
    }

    public final void notifyListener(ResultCode result, String desc) {
        // Reads the field once, so a concurrent setListener cannot change it between the check and
        // the call.
        AppLauncher.ResultListener current = listener;
        if (current != null) {
            current.onResult(result, desc);
        }
    }

    public void setListener(AppLauncher.ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Tries one client at a time. The next client starts from the previous client's result
     * callback, on whatever thread that client reports on.
     */
    public final void tryNextClient() {
        // Cancellation is checked before each client, not while a launch is in progress.
        if (isCancelled()) {
            notifyListener(ResultCode.Canceled, "");
            return;
        }
        // An empty queue reports Error without asking any client.
        if (queue.size() <= 0) {
            notifyListener(ResultCode.Error, "");
            return;
        }
        final DialQueueClient client = queue.poll();
        client.getAppName();
        boolean extra = client instanceof DialExClient;
        client.launch(uuid, appId, new AppLauncher.ResultListener() {
            @Override
            public void onResult(ResultCode result, String path) {
                ClientQueueTask.getTag();
                Objects.toString(result);
                switch (result) {
                case Created:
                case Ok:
                    // queue is done
                    notifyListener(result, path);
                    return;
                // Also ends the queue, because another client would fail the same way.
                case RequestEntityTooLarge:
                    // specific error client will not retry
                    notifyListener(result, path);
                    break;
                // Any other result moves on to the next client. When none remain, the last
                // client's own result is reported.
                default:
                    if (queue.size() <= 0) {
                        ClientQueueTask.getTag();
                        notifyListener(result, path);
                        return;
                    }
                    // error, so try next launcher on queue
                    tryNextClient();
                    return;
                }
            }
        });
    }

    @Override
    public void run() {
        tryNextClient();
    }
}

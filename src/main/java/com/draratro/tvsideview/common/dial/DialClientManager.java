/*
 * Runs app-list loads, refreshes and app launches as cancellable tasks on a shared thread pool,
 * over a registry of device clients keyed by app name. Each submitted task is recorded in
 * pendingRequests under the id the pool returns. When its result arrives, the task's wrapped
 * listener removes that entry and then posts the result to the main thread for the caller's
 * listener. A status change carrying a request id cancels the matching pending task, and
 * launch-start commands are built as XML and sent through the same launch path.
 */
package com.draratro.tvsideview.common.dial;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlSerializer;

import util.threads.CancellableTask;
import util.threads.ThreadPoolManager;

public class DialClientManager implements AppClient, StatusListener {

    public static final String TAG = "r";
    /**
     * Results reach callers' listeners through this handler, so they run on the main thread
     * whichever thread the task finished on.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so loops here see a stable snapshot while devices are added or removed from
     * other threads.
     */
    public final List<DialQueueClient> devices = new CopyOnWriteArrayList<>();
    public Map<Integer, CancellableTask> pendingRequests = new ConcurrentHashMap<>();


    /**
     * Only devices that are AppListSource instances take part. The wrapper frees the pending entry
     * before handing the list and code to the caller on the main thread, and a null caller
     * listener is allowed. Returns the pool's request id.
     */
    @Override
    public int loadAppListAsync(final AppListSource.AppListListener listener) {
        final ParallelAppListTask task = new ParallelAppListTask(getDialDevices());
        task.setListener(new AppListSource.AppListListener() {
            @Override
            public void onAppList(final List<AppInfo> list, final ResultCode code) {
                getTag();
                Objects.toString(code);
                removePending(task);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAppList(list, code);
                        }
                    }
                });
            }
        });
        return submitPending(task);
    }

    @Override
    public int refreshAppListAsync (final AppListSource.AppListListener listener) {
        final ParallelRefreshTask task = new ParallelRefreshTask(getDialDevices());
        task.setListener(new AppListSource.AppListListener() {
            @Override
            public void onAppList(final List<AppInfo> list, final ResultCode code) {
                getTag();
                Objects.toString(code);
                removePending(task);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAppList(list, code);
                        }
                    }
                });
            }
        });
        return submitPending(task);
    }

    /**
     * The status value is used as a request id: a matching pending task is cancelled, and an
     * unknown id does nothing.
     */
    @Override
    public void onStatusChanged(int status) {
        CancellableTask task = pendingRequests.get(status);
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public int launch(String appId, String contents, AppLauncher.ResultListener listener) {
        // The listener is attached before submission, so a task that completes at once still
        // reports through it.
        ClientQueueTask task = new ClientQueueTask(devices, appId, contents);
        executeRequest(task, listener);
        return submitPending(task);
    }


    /**
     * Submits the task and records it as pending under the lock that removePending takes, so a
     * task that finishes at once cannot be removed before it is recorded.
     */
    private synchronized int submitPending(CancellableTask task) {
        int requestId = ThreadPoolManager.getInstance().submit(task);
        pendingRequests.put(requestId, task);
        return requestId;
    }

    /**
     * Synchronized with submitPending; removes the entry by the task's own id.
     */
    private synchronized void removePending(CancellableTask task) {
        pendingRequests.remove(task.getId());
    }

    /**
     * A device whose app name matches an existing one replaces it: the first match is stopped and
     * dropped, then the new device is appended at the end.
     */
    public void addDevice(DialQueueClient dev) {
        dev.getDeviceId();
        dev.getAppName();
        for (DialQueueClient device : devices) {
            if (device.getAppName().equals(dev.getAppName())) {
                device.stop();
                devices.remove(device);
                break;
            }
        }

        devices.add(dev);
    }

    public void addDevices(List<DialQueueClient> devices) {
        for (DialQueueClient device : devices) {
            addDevice(device);
        }
    }

    /**
     * Matches the given string against each device's app name.
     */
    public boolean hasDevice(String uuid) {
        for (DialQueueClient device : devices) {
            if (device.getAppName().equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list on each call, keeping only devices that can supply an app list.
     */
    public final List<AppListSource> getDialDevices() {
        List<AppListSource> result = new ArrayList<>();
        for (DialQueueClient device : devices) {
            if (device instanceof AppListSource) {
                result.add((AppListSource)device);
            }
        }
        return result;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Produces app, then action containing start, then content holding order with the value, all
     * with no namespace; a null value leaves order empty. If serialization throws, whatever was
     * written so far is still launched.
     */
    public void launchStartCommand(String appId, String value, AppLauncher.ResultListener listener) {
        final XmlSerializer serializer = Xml.newSerializer();
        final StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", Boolean.TRUE);
            final String name = "";
            serializer.startTag(name, "app");
            serializer.startTag(name, "action");
            serializer.text(ActionType.start.name());
            serializer.endTag(name, "action");
            serializer.startTag(name, "content");
            serializer.startTag(name, "order");
            if (value != null) {
                serializer.text(value);
            }
            serializer.endTag(name, "order");
            serializer.endTag(name, "content");
            serializer.endTag(name, "app");
            serializer.endDocument();
        } catch (final IllegalArgumentException e) {
            // FALL THROUGH
        } catch (final IllegalStateException e) {
            // FALL THROUGH
        } catch (final IOException e) {
            // FALL THROUGH
        }
        String launchString = writer.toString();
        launch(appId, launchString, listener);
    }

    public void disconnectAll() {
        removeAll();
    }

    public void removeAll() {
        // Each device is stopped before the list is cleared.
        for (DialQueueClient device : devices) {
            device.stop();
        }
        devices.clear();
    }

    /**
     * Must run before the task is submitted. The wrapper removes the pending entry, then forwards
     * code and message to the caller on the main thread, skipping a null listener.
     */
    public final void executeRequest(final ClientQueueTask task, final AppLauncher.ResultListener listener) {
        task.setListener(new AppLauncher.ResultListener() {
            @Override
            public void onResult(final ResultCode code, final String message) {
                getTag();
                Objects.toString(code);
                removePending(task);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(code, message);
                        }
                    }
                });
            }
        });
    }

}

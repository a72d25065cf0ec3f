/*
 * Runs a search for one TV at a time, identified by its id, on a single-thread executor that all
 * callers share and that is created on first use. The static entry points wrap a DiscoveryTask, or
 * a WolDiscoveryTask that also sends Wake-on-LAN each round, and submit it. A newer submission
 * makes the running task throw CancellationException at its next poll, so the latest request wins.
 * A task ends normally when a discovered-device broadcast carries its id; otherwise it fails with
 * TaskContinuationException naming the reason. initialize must be called before any task runs,
 * because every task reads the fields it sets.
 */
package com.draratro.tvsideview.common.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.network.IPAddressFormatException;
import com.draratro.tvsideview.common.network.IPv4AddressUtils;
import com.draratro.tvsideview.common.network.NoResultException;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;

import ssdp.DeviceFinder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;

public class SingleDeviceDiscoveryTask {

    private static final String TAG = SingleDeviceDiscoveryTask.class.getSimpleName();

    private static final int POLL_INTERVAL_MS = 1000;

    /**
     * Length of one discovery round; divided by POLL_INTERVAL_MS it gives 4 one-second sleeps per
     * round.
     */
    private static final int DISCOVERY_TIMEOUT_MS = 4000;

    /**
     * Overall limit of 300000 ms, five minutes, checked at the start of each round, so a task ends
     * with TimeoutException after roughly 75 rounds of about 4 s each.
     */
    private static final int TASK_TIMEOUT_MS = 300000;

    /**
     * Bound on tasks waiting in taskQueue; submitTask returns null once it is reached.
     */
    private static final int MAX_QUEUE_SIZE = 20;

    /**
     * Created eagerly, so getInstance never returns null, but its collaborators stay null until
     * initialize is called.
     */
    private static SingleDeviceDiscoveryTask instance = new SingleDeviceDiscoveryTask();

    private ExecutorService executor;
    private LocalBroadcastManager localBroadcastManager;
    private DeviceDetectionAssistant deviceDetectionAssistant;
    private DiscoveryCore discoveryCore;
    private WifiInterfaceManager wifiInterfaceManager;

    private final WakeOnLanSender wolSender = new WakeOnLanSender();
    private final Object lock = new Object();
    /**
     * Matches the broadcast that the receiver in DiscoveryTask uses to learn that a device has
     * been found.
     */
    private final IntentFilter discoveredFilter = new IntentFilter(){
        {
            addAction("com.draratro.tvsideview.common.connection.ACTION_DEVICE_DISCOVERED");
        }
    };
    /**
     * Holds tasks that have been submitted but not yet started. Whether it is empty decides both
     * whether the running task must give way and whether the executor can be shut down.
     */
    private final ArrayBlockingQueue<Callable<Void>> taskQueue = new ArrayBlockingQueue<Callable<Void>>(MAX_QUEUE_SIZE);

    public static SingleDeviceDiscoveryTask getInstance() {
        return instance;
    }

    /**
     * Cancelling with interruption wakes the task from its sleep, and that turns into a
     * CancellationException; the future's done() hook then drops the task from taskQueue.
     */
    public static void stop(Future<?> future) {
        getInstance().deviceDetectionAssistant.stopUpnpObservation();
        future.cancel(true);
    }

    /**
     * True from the first submission until a task finishes with no others waiting, because
     * shutdownIfIdle then clears executor.
     */
    public static boolean isRunning() {
        SingleDeviceDiscoveryTask task = getInstance();
        synchronized (task.lock) {
            return task.executor != null;
        }
    }

    public static Future<Void> discoverDevice(DeviceRecord deviceRecord) {
        return discoverDeviceWithWol(deviceRecord.getUuid(), deviceRecord.getMacAddress(), deviceRecord.getDeviceDescriptionUrl());
    }

    /**
     * The returned future is null when 20 tasks are already waiting.
     */
    public static Future<Void> discoverDeviceWithWol(String deviceId, String macAddress, String deviceDescriptionUrl) {
        SingleDeviceDiscoveryTask task = getInstance();
        return task.submitTask(task.new WolDiscoveryTask(deviceId, macAddress, deviceDescriptionUrl));
    }

    public static Future<Void> connectDevice(DeviceRecord deviceRecord) {
        return connectDeviceAddress(deviceRecord.getUuid(), deviceRecord.getDeviceDescriptionUrl());
    }

    public static Future<Void> connectDeviceAddress(String deviceId, String deviceDescriptionUrl) {
        SingleDeviceDiscoveryTask task = getInstance();
        return task.submitTask(task.new DiscoveryTask(deviceId, deviceDescriptionUrl));
    }

    /**
     * context must be the TvSideViewApplication instance, or the cast throws ClassCastException.
     */
    public void initialize(Context context, DeviceDetectionAssistant deviceDetectionAssistant, DiscoveryCore discoveryCore) {
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
        this.deviceDetectionAssistant = deviceDetectionAssistant;
        this.discoveryCore = discoveryCore;
        this.wifiInterfaceManager = ((TvSideViewApplication)context).getWifiInterfaceManager();
    }

    /**
     * Called at the end of every task. When nothing waits, it discards the executor so the next
     * submitTask creates a fresh one; if another task waits, the executor is kept to run it.
     */
    private void shutdownIfIdle() {
        synchronized (lock) {
            if (taskQueue.size() == 0) {
                this.executor.shutdown();
                this.executor.shutdownNow();
                this.executor = null;
            }
        }
    }

    /**
     * Returns null without running anything when 20 tasks are already waiting. A task stays in
     * taskQueue from submission until its call() starts or its future is cancelled, since a task
     * cancelled while it waits never reaches call().
     */
    private Future<Void> submitTask(final Callable<Void> task) {
        synchronized (lock) {
            if (taskQueue.size() < MAX_QUEUE_SIZE) {
                taskQueue.add(task);
                if (this.executor == null) {
                    this.executor = Executors.newSingleThreadExecutor();
                }
                // done() runs on completion or cancellation, so it also covers a task cancelled
                // before it starts, which never removes itself in call().
                FutureTask<Void> future = new FutureTask<Void>(task) {
                    @Override
                    protected void done() {
                        synchronized (lock) {
                            taskQueue.remove(task);
                        }
                    }
                };
                this.executor.execute(future);
                return future;
            } else {
                return null;
            }
        }
    }

    /**
     * Repeats rounds of SSDP search, optional Wake-on-LAN and an optional direct connect to the
     * description URL. It stops when a matching device is announced, Wi-Fi is lost, a reason is
     * set, the thread is interrupted, five minutes pass or a newer task is queued.
     */
    private class DiscoveryTask implements Callable<Void> {

        private final String deviceId;
        private final String ipAddress;
        /**
         * Cleared for good once the URL is unusable or the connect attempt reports onNotFound, so
         * later rounds search only by SSDP.
         */
        private boolean tryIpAddress = true;
        /**
         * Volatile because the receiver sets it from the broadcast callback while the loop reads
         * it on the executor thread.
         */
        private volatile boolean finished = false;
        private volatile DiscontinuationReason discontinuationReason;

        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BareDeviceInfo bareDeviceInfo = intent.getParcelableExtra("com.draratro.tvsideview.common.connection.EXTRA_BARE_DEVICE_INFO");
                // Announcements for other devices are ignored; only the id this task was built for
                // ends it.
                if (DiscoveryTask.this.deviceId.equals(bareDeviceInfo.deviceId)) {
                    stop();
                }
            }
        };

        /**
         * ipAddress holds the device description URL; a null value skips direct connect from the
         * first round.
         */
        private DiscoveryTask(String deviceId, String ipAddress) {
            this.deviceId = deviceId;
            this.ipAddress = ipAddress;
            if (this.ipAddress == null) {
                this.tryIpAddress = false;
            }
        }

        @Override
        public Void call() throws Exception {
            // Leaving the queue first means the poll below sees only tasks submitted after this
            // one started, so the task does not cancel itself.
            synchronized (lock) {
                taskQueue.remove(this);
            }
            try {
                DeviceFinder deviceFinder = discoveryCore.createSearcher(deviceId);

                try {
                    // Listening before the device is dropped: it can be found again at once, and
                    // its announcement is not sent a second time.
                    localBroadcastManager.registerReceiver(receiver, discoveredFilter);
                    // Forgets the device so that a fresh announcement is required, and that
                    // announcement is what fires the receiver.
                    deviceDetectionAssistant.removeDevice(deviceId);
                    long startedAt = System.currentTimeMillis();

                    // A reason set inside sendWakeOnLan ends the loop only here, after the rest of
                    // the current round and its waits have run.
                    while (!finished && !Thread.currentThread().isInterrupted() && discontinuationReason == null) {
                        if (!wifiInterfaceManager.isReady()) {
                            setDiscontinuationReason(DiscontinuationReason.WIFI_DISABLED);
                            break;
                        }

                        if (System.currentTimeMillis() - startedAt > TASK_TIMEOUT_MS) {
                            throw new TimeoutException("Task timeout");
                        }

                        // Does nothing in this class; in WolDiscoveryTask it may set a
                        // discontinuation reason instead of sending.
                        sendWakeOnLan();

                        deviceFinder.start();

                        if (tryIpAddress) {
                            try {
                                // Parsed only to reject a malformed string before it is handed to
                                // startConnect with a 3500 ms limit.
                                new URL(ipAddress);
                                deviceDetectionAssistant.startConnect(ipAddress, 3500, new DiscoveryAdapter() {
                                    @Override
                                    public void onNotFound() {
                                        tryIpAddress = false;
                                    }
                                });
                            } catch (IPAddressFormatException e) {
                                tryIpAddress = false;
                            } catch (MalformedURLException e) {
                                tryIpAddress = false;
                            }
                        }

                        // With the constants, waitS is 4000 / 1000 = 4, so a newly queued task
                        // waits at most about one second before this one gives way.
                        int waitS = DISCOVERY_TIMEOUT_MS / POLL_INTERVAL_MS;
                        for (int i = 0; i < waitS; ++i) {
                            Thread.sleep(POLL_INTERVAL_MS);
                            synchronized (lock) {
                                if (taskQueue.size() != 0) {
                                    throw new CancellationException("Task cancelled to execute the latest");
                                }
                            }
                        }
                    }

                } catch (InterruptedException e) {
                    // Interruption, as from stop, is reported the same way as being superseded by
                    // a newer task.
                    throw new CancellationException("Task cancelled");

                } finally {
                    // The receiver is unregistered and the finder released on every exit,
                    // including cancellation and timeout.
                    try {
                        localBroadcastManager.unregisterReceiver(receiver);
                    } catch (IllegalArgumentException e) { /* do nothing */ }
                    deviceFinder.release();
                }

                // Reached without a match through lost Wi-Fi, a set reason or an interrupt flag
                // seen by the loop condition; a reason still unset becomes OTHER.
                if (!finished) {
                    if (discontinuationReason == null) {
                        discontinuationReason = DiscontinuationReason.OTHER;
                    }
                    throw new TaskContinuationException(discontinuationReason);
                }

            } finally {
                // Runs after success and after every failure, so the last task to finish with an
                // empty queue always shuts the executor down.
                shutdownIfIdle();
            }
            return null;
        }

        /* Called on every discovery round; subclasses override it to send Wake-on-LAN. */
        public void sendWakeOnLan() {
            /* do nothing */
        }

        /**
         * Open to subclasses; any non-null value ends the loop and becomes the reason in the
         * thrown TaskContinuationException.
         */
        void setDiscontinuationReason(DiscontinuationReason discontinuationReason) {
            this.discontinuationReason = discontinuationReason;
        }

        private void stop() {
            finished = true;
        }
    }

    /**
     * Adds a magic packet to every round. If the local address cannot be found or the send fails,
     * it sets a reason that ends the task after that round.
     */
    private class WolDiscoveryTask extends DiscoveryTask {

        private final String macAddress;

        private WolDiscoveryTask(String deviceId, String macAddress, String ipAddress) {
            super(deviceId, ipAddress);
            this.macAddress = macAddress;
        }

        @Override
        public void sendWakeOnLan() {
            // In NORMAL mode, an interface that reports no support is treated as disconnected and
            // nothing is sent.
            if (WifiInterfaceManager.OperationType.NORMAL == wifiInterfaceManager.getOperationType()
                    && !wifiInterfaceManager.supports()) {
                setDiscontinuationReason(DiscontinuationReason.DISCONNECTED);
                return;
            }
            String localIpAddress;
            try {
                // The packet is sent from the address of the interface chosen for the current
                // mode; without one the task ends as DISCONNECTED.
                localIpAddress = IPv4AddressUtils.bytesToString(wifiInterfaceManager.getAddressForMode());
            } catch (IPAddressFormatException e) {
                setDiscontinuationReason(DiscontinuationReason.DISCONNECTED);
                return;
            } catch (NoResultException e) {
                setDiscontinuationReason(DiscontinuationReason.DISCONNECTED);
                return;
            }

            // A false return ends the task as FAILED_TO_SEND_WOL after the current round.
            boolean sentSuccessfully = wolSender.sendWakeOnLan(macAddress, localIpAddress);
            if (!sentSuccessfully) {
                setDiscontinuationReason(DiscontinuationReason.FAILED_TO_SEND_WOL);
            }
        }
    }

    /**
     * Thrown from call(), so callers see it wrapped in the ExecutionException from Future.get,
     * with reason saying why the search stopped.
     */
    public static class TaskContinuationException extends Exception {

        private static final long serialVersionUID = 4631509559225373702L;

        public final DiscontinuationReason reason;

        public TaskContinuationException(DiscontinuationReason reason) {
            this.reason = reason;
        }
    }

    /**
     * INTERRUPTED is never set in this class; the other values come from the loop, from
     * sendWakeOnLan or from the OTHER default.
     */
    public enum DiscontinuationReason {
        OTHER,
        WIFI_DISABLED,
        DISCONNECTED,
        INTERRUPTED,
        FAILED_TO_SEND_WOL;

        /**
         * Returns a new array in declaration order on each call, so callers may change it without
         * affecting others.
         */
        public static DiscontinuationReason[] getAll() {
            return new DiscontinuationReason[] {
                OTHER,
                WIFI_DISABLED,
                DISCONNECTED,
                INTERRUPTED,
                FAILED_TO_SEND_WOL
            };
        }
    }

    /**
     * Lets an anonymous callback override only onNotFound; the other callbacks do nothing.
     */
    private static abstract class DiscoveryAdapter implements DeviceDetectionAssistant.ConnectionCallback {

        @Override
        public void onConnected() {}

        @Override
        public void onRecordFound(DeviceRecord deviceRecord) {}

        @Override
        public void onCanceled() {}
    }
}

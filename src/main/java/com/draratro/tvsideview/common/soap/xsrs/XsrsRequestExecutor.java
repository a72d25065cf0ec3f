/*
 * Sends remote-key payloads to a device one at a time on a background thread and reports each
 * outcome on the main thread. getInstance lazily creates one shared executor. sendRequest queues a
 * RequestTask on a single-thread ExecutorService, so tasks run in submission order. Each task
 * builds a RemoteApi from the device's connection info and waits if needed, using the shared
 * lastRequestTime, so that sends are at least MIN_INTERVAL_MILLIS apart. It then sends the payload
 * and posts onCompleted or onStatus to its FinishedListener through mainHandler.
 */
package com.draratro.tvsideview.common.soap.xsrs;

import android.content.Context;
import android.os.Handler;

import app.recording5.RemoteApi;

import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.soap.SoapResponseException;
import com.draratro.tvsideview.common.soap.SoapStatus;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XsrsRequestExecutor
{
    public static final long MIN_INTERVAL_MILLIS = 500L;
    /**
     * Created on the first getInstance call. Later calls ignore their Context argument.
     */
    public static XsrsRequestExecutor instance = null;
    public static String TAG = "b";
    /**
     * Bound to the main looper of the context given, so every callback runs on the UI thread.
     */
    public final Handler mainHandler;
    /**
     * Epoch milliseconds of the last send attempt. The initial 0 makes the first gap huge, so the
     * first task never waits.
     */
    public long lastRequestTime;
    public ExecutorService executor;

    public static XsrsRequestExecutor getInstance(Context context)
    {
        if (instance == null) {
            instance = new XsrsRequestExecutor(context);
        }
        return instance;
    }

    public XsrsRequestExecutor(Context context)
    {
        mainHandler = new Handler(context.getMainLooper());
        lastRequestTime = 0L;
    }

    public void sendRequest(final DeviceRecord player, final String payLoad, final XsrsCallbacks.FinishedListener finishedListener)
    {
        // A new executor is built only when the previous one is missing or shut down. Otherwise
        // tasks share the same worker thread.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor  = Executors.newSingleThreadExecutor();
        }

        executor.execute(
            new RequestTask(player, payLoad, finishedListener)
        );
    }


    public class RequestTask implements Runnable
    {
        public DeviceRecord deviceRecord;
        public XsrsCallbacks.FinishedListener callback;
        public String payload;

        public RequestTask(final DeviceRecord deviceRecord, final String payload, final XsrsCallbacks.FinishedListener callback) {
            this.deviceRecord = deviceRecord;
            this.payload = payload;
            this.callback = callback;
        }

        @Override
        public void run()
        {
            DeviceConnectionInfo connectionInfo = deviceRecord.getConnectionInfo();
            // Without connection info nothing is sent, and ERR_UNKNOWN is posted to the main
            // thread.
            if (connectionInfo == null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatus(SoapStatus.ERR_UNKNOWN);
                    }
                });
                return;
            }

            String baseURL = connectionInfo.baseUrl;
            // A new RemoteApi is built for each task from the base URL and extras, always with
            // ServerAttribute.EXTERNAL.
            RemoteApi remoteApi = new RemoteApi(baseURL, ServerAttribute.EXTERNAL, connectionInfo.extras);

            // Keep consecutive requests at least MIN_INTERVAL_MILLIS apart
            Date now = new Date();
            long timeSinceLastRequestMillis = now.getTime() - lastRequestTime;

            // Example: last request at 1000 ms and now 1200 ms gives 200 ms elapsed, so the task
            // sleeps 300 ms. The time stored afterwards is a reading taken after the sleep.
            if (MIN_INTERVAL_MILLIS > (timeSinceLastRequestMillis)) {
                try {
                    Thread.sleep(MIN_INTERVAL_MILLIS - timeSinceLastRequestMillis);
                    now = new Date();
                } catch (InterruptedException e) {
                    // If interrupted, the time taken before the sleep is recorded and the task
                    // ends without sending or calling the callback.
                    lastRequestTime = now.getTime();
                    return;
                }
            }

            try {
                // The send blocks this worker thread, so queued tasks wait until it returns.
                remoteApi.sendRemoteKey(payload);
            } catch (IOException e) {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The server attribute is read when the message runs on the main thread.
                        // Loopback connections report a socket timeout, and others report a plain
                        // network error.
                        if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(deviceRecord))) {
                            callback.onStatus(SoapStatus.ERR_NETWORK_SOCKET_TIMEOUT);
                        } else {
                            callback.onStatus(SoapStatus.ERR_NETWORK);
                        }
                    }
                });
                return;
            } catch (final SoapResponseException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatus(e.getSoapResultCode());
                    }
                });
                return;
            } finally {
                // Runs after both success and failure, so the next request still keeps the
                // interval.
                lastRequestTime = now.getTime();
            }

            // Reached only when the send threw neither exception.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCompleted();
                }
            });
        }
    }
}

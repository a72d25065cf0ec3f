/*
 * Sends DIAL launch requests to one device over HTTP from a single worker thread. launchWorker,
 * reached through start3, starts a thread that first reads the Application-URL header from the
 * description URL. The thread then takes requests from a bounded queue one at a time. launch
 * builds each request from that base URL plus the app path and enqueues it; until the base URL is
 * known, launch fails at once with Error. Results travel back through ResultCallbackAdapter, which
 * posts them to mainHandler, and setCookie adds a Cookie header to requests sent afterward.
 */
package com.draratro.tvsideview.common.dial;

import android.os.Handler;
import android.text.TextUtils;

import com.draratro.txp.http.HttpClient;
import com.draratro.txp.http.HttpException;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Queues launch requests and sends them to the device one after another on a worker thread.
 */
public class DialQueueClient implements AppLauncher {
    public static final String TAG = "p";
    /**
     * At most 10 requests can wait; enqueue blocks its caller while the queue is full.
     */
    public static final int QUEUE_CAPACITY = 10;
    public static final int INVALID_ID = -1;
    public static final int TIMEOUT_MS = 20000;
    public static final String APPLICATION_URL_HEADER = "Application-URL";
    public static final String CONTENT_TYPE_TEXT = "text/plain; charset=\"utf-8\"";
    /**
     * Starts true, so processQueue does nothing until launchWorker clears it.
     */
    public boolean stopped = true;
    public String applicationUrl;
    public String cookie;
    /**
     * processQueue compares against this to tell the current worker from a replaced one.
     */
    public volatile Thread workerThread;
    public final String deviceId;
    public final String appName;
    public final String url;
    public final BlockingQueue<DialAppInfo> requestQueue;
    /**
     * The no-argument Handler posts to the looper of the thread that constructs this client, so
     * that thread must have a looper.
     */
    public final Handler mainHandler = new Handler();

    public DialQueueClient(String deviceId, String appName, String url) {
        this.deviceId = deviceId;
        this.appName = appName;
        this.url = url;
        this.requestQueue = new ArrayBlockingQueue<DialAppInfo>(QUEUE_CAPACITY);
    }

    @Override
    public int launch(String url, String data, ResultListener listener) {
        // This failure is reported synchronously on the caller's thread, unlike queued results,
        // which arrive via mainHandler.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(applicationUrl)) {
            ResultCode errorCode = ResultCode.Error;
            listener.onResult(errorCode, getAppName());
            return INVALID_ID;
        }
        // This is plain concatenation: base apps/ and path X give apps/X, so the path is appended
        // with no separator added.
        String resourceUrl = applicationUrl + url;
        DialAppInfo appInfo = new DialAppInfo();
        appInfo.setUrl(resourceUrl);
        appInfo.setAppName(data);
        com.draratro.tvsideview.common.dial.ResultListener clientListener = new ResultCallbackAdapter(this, listener);
        appInfo.setListener(clientListener);
        enqueue(appInfo);
        // The id is INVALID_ID even when the request is accepted.
        return INVALID_ID;
    }

    public void enqueue(DialAppInfo dialAppInfo) {
        dialAppInfo.getUrl();
        try {
            // If the blocked put is interrupted, the request is dropped and its listener is never
            // called.
            requestQueue.put(dialAppInfo);
            dialAppInfo.toDebugString();
        } catch (InterruptedException e) {
        }
    }

    public final void processQueue() {
        // The loop ends once stopWorker sets stopped, or once launchWorker has replaced
        // workerThread with a newer thread.
        while (!stopped && Thread.currentThread() == workerThread) {
            com.draratro.tvsideview.common.dial.ResultListener listener = null;
            String result = "";
            ResultCode resultCode = ResultCode.Ok;
            try {
                DialAppInfo headMessage = requestQueue.take();
                listener = headMessage.getListener();
                result = sendRequest(headMessage);
            } catch (InterruptedException ex) {
                // An interrupt, as sent by stopWorker, goes back to the loop condition without
                // reporting a result.
                continue;
            } catch (HttpException e) {
                // An HTTP failure still notifies the listener, with an empty response and the
                // mapped code.
                resultCode = toResultCode(e);
            }
            if (listener != null) {
                listener.onResult(result, resultCode);
            }
        }
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppName() {
        return appName;
    }

    public String getApplicationUrl() {
        return applicationUrl;
    }

    public String getDescriptionUrl() {
        return url;
    }

    public String getCookie() {
        return cookie;
    }

    public void launchWorker() {
        // Only one worker runs at a time. A call while a running worker is alive is ignored.
        if (!stopped && workerThread != null && workerThread.getState() != Thread.State.TERMINATED) {
            Objects.toString(workerThread.getState());
            return; // thread NOT finished yet!
        }
        workerThread = new Thread() {
            @Override
            public void run() {
                // fetch the Application-URL once if it is not known yet
                if (TextUtils.isEmpty(applicationUrl)) {
                    try {	
                        // A failed fetch is swallowed and applicationUrl stays empty, so every
                        // launch fails with Error until a later worker fetches it.
                        fetch(url);
                    } catch (HttpException e) {
                    }
                }
                getTag();
                processQueue();
                getTag();
            }
        };
        // Cleared only after the new worker is set, so a stopped worker still running exits.
        stopped = false;
        workerThread.start();
    }

    public void start3() {
        launchWorker();
    }

    public void stopWorker() {
        // The flag is set before the interrupt so that a worker woken from take sees it and exits.
        stopped = true;
        if (workerThread != null) {
            workerThread.interrupt();
        }
    }

    public void stop() {
        stopWorker();
    }

    public String sendRequest(DialAppInfo dialAppInfo) throws HttpException {
        HttpClient client = new HttpClient();
        client.addRequestField("Content-Type", CONTENT_TYPE_TEXT);
        if (dialAppInfo.getAppName() != null) {
            // The length is the UTF-8 byte count of the body, e.g. 2 for é, not its character
            // count.
            client.addRequestField("Content-Length", String.valueOf(dialAppInfo.getAppName().getBytes(StandardCharsets.UTF_8).length));
        }
        else {
            client.addRequestField("Content-Length", "0");
        }
        if (cookie != null) {
            client.addRequestField("Cookie", cookie);
        }
        // Enabled requests are sent as GET without a body; all others are POSTed with the app name
        // field as the body.
        if (dialAppInfo.isEnabled()) {
            return client.httpGet(dialAppInfo.getUrl(), TIMEOUT_MS);
        }
        return client.httpPost(dialAppInfo.getUrl(), dialAppInfo.getAppName(), TIMEOUT_MS);
    }

    public final String fetchApplicationUrl(String url) throws HttpException {
        HttpClient client = new HttpClient();
        String result = client.httpGet(url, TIMEOUT_MS);
        List<String> urls = client.getResponseHeader(APPLICATION_URL_HEADER);
        // Without an Application-URL header the body is discarded, null is returned and
        // applicationUrl keeps its value; otherwise the first header value is used.
        if (urls == null) {
            return null;
        }
        applicationUrl = urls.get(0);
        return result;
    }

    public void fetch(String url) throws HttpException {
        fetchApplicationUrl(url);
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Any response not listed below maps to Error.
     */
    public ResultCode toResultCode(HttpException ex) {
        ResultCode resultCode = null;
        switch(ex.getResponse()){
            case Created:
                resultCode = ResultCode.Created;
                break;
            case Unauthorized:
                resultCode = ResultCode.Unauthorized;
                break;
            case NotFound:
                resultCode = ResultCode.NotFound;
                break;
            case RequestEntityTooLarge:
                resultCode = ResultCode.RequestEntityTooLarge;
                break;
            case ServiceUnavailable:
                resultCode = ResultCode.ServiceUnavailable;
                break;
            case Forbidden:
                resultCode = ResultCode.Forbidden;
                break;
            case NotImplemented:
                resultCode = ResultCode.NotImplemented;
                break;
            default:
                resultCode = ResultCode.Error;
                break;
        }
        Objects.toString(ex.getResponse());
        Objects.toString(resultCode);
        return resultCode;
    }

    public static String getTag() {
        return TAG;
    }
}

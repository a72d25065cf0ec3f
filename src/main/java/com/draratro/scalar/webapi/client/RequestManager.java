package com.draratro.scalar.webapi.client;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends JSON requests built as method, params, id and version, and tracks which ids are live. A
 * request counts as canceled once its id is missing from mWorkingIds or maps to false. Normal
 * requests run on the fixed pool. Long-polling requests run on their own thread, with their client
 * kept in mNotifierList.
 */
class RequestManager {

    static final String TAG = RequestManager.class.getSimpleName();

    private static final String SET_COOKIE = "Set-Cookie";
    private static final String COOKIE = "Cookie";
    private static final String CONTENT_TYPE = "content-type";

    private static final String TYPE_JSON = "application/json";

    private static final String STR_METHOD = "method";
    private static final String STR_PARAMS = "params";
    private static final String STR_ID = "id";
    private static final String STR_VERSION = "version";

    private static final int MAX_PARALLEL_REQUESTS = 100;

    static final int DEFAULT_MAX_THREADS = 3;
    private static final int MAX_REQUEST_ID = 10000;
    private final Handler mMainHandler;
    /**
     * Live ids map to true. cancel, release and normal completion delete the entry. Every access
     * is synchronized on this array.
     */
    private final SparseBooleanArray mWorkingIds = new SparseBooleanArray();
    /**
     * Holds long-polling clients by request id. Removing an entry is the stop signal the reading
     * loop checks on each line.
     */
    private final SparseArray<HttpClient> mNotifierList = new SparseArray<HttpClient>();
    private final ExecutorService mExecutor;
    /**
     * Not locked by itself. getRequestId wraps it, so ids normally run from 1 to 10001 and then
     * start again at 1.
     */
    private int mRequestId = 0;
    /** Cookie */
    private String mCookie = "";
    /**
     * {@link CallbackReceiver#UI} inform callbacks must be receive on UI thread. {@link CallbackReceiver#WORKER} inform callbacks must be receive on Worker thread.
     */
    private final CallbackReceiver mDefaultReceiver;

    /**
     * Constructor
     * 
     * @param context
     *            : Context instance
     * @param callbackReceiver
     *            : {@link CallbackReceiver} config instance
     * @param numOfThreads
     *            : the number of threads
     */
    RequestManager(final Context context, CallbackReceiver callbackReceiver, int numOfThreads) {
        mDefaultReceiver = callbackReceiver;
        mMainHandler = new Handler(context.getMainLooper());
        mExecutor = Executors.newFixedThreadPool(numOfThreads);
    }

    RequestManager(final Context context, CallbackReceiver callbackReceiver) {
        this(context, callbackReceiver, DEFAULT_MAX_THREADS);
    }

    CallbackReceiver getDefaultReceiver() {
        return mDefaultReceiver;
    }

    /**
     * Add asynchronous request.
     * 
     * @param requestInfo
     * @return id of request
     */
    int addAsyncRequest(RequestInfo requestInfo) {
        if (requestInfo.isLongPolling) {
            return addNotificationRequest(requestInfo);
        } else {
            return addNormalRequest(requestInfo);
        }
    }

    private int addNormalRequest(final RequestInfo requestInfo) {
        int result = -1;
        try {
            // getRequestId throws result code -7 when too many requests are live. The caller then
            // gets -1 and nothing is queued.
            requestInfo.setId(getRequestId());
        } catch (ScalarException e1) {
            return result;
        }
        // The id must be live before the task runs, or the first checkCanceled in httpPost would
        // treat the request as canceled.
        synchronized (mWorkingIds) {
            mWorkingIds.append(requestInfo.id, true);
        }
        ScalarLogger.d(TAG, "Request id: " + requestInfo.id + " added");
        try {
            mExecutor.execute(new Runnable() { // 新規のRunnable
                    @Override
                    public void run() { // このメソッド内はワーカースレッドで実行される
                        ResponseInfo responseInfo = null;
                        // The client is built when the task runs, so it carries the cookie current
                        // at that moment, not at submit time.
                        HttpClient httpClient = createHttpClient(requestInfo);
                        try {
                            responseInfo = httpPost(httpClient, requestInfo);
                        } catch (RequestManager.CanceledException e) {
                            ScalarLogger.e(TAG, "Request is canced, id=" + requestInfo.id);
                        }
                        // This runs even after cancellation, when responseInfo is still null.
                        // sendNotification drops canceled ids before it reads the response.
                        onResponse(requestInfo, responseInfo);
                        synchronized (mWorkingIds) {
                            if (responseInfo == null || requestInfo.listener == null) {
                                mWorkingIds.delete(requestInfo.id);
                                ScalarLogger.d(TAG, "Request id: " + requestInfo.id + " removed");
                            }
                        }
                    }
                });
            // The id is returned only if the executor accepted the task. After shutdown the result
            // stays -1.
            result = requestInfo.id;
        } catch (RejectedExecutionException e) {
            // Rejected as executor is shutdown.
        }
        return result;
    }

    /**
     * trigger notification request for start
     * 
     * 
     * @param reqInfo
     *            RequestInfo
     */
    private int addNotificationRequest(final RequestInfo reqInfo) {
        ScalarLogger.d(TAG, "add Notification Request: " + reqInfo.url);
        int result = -1;
        boolean isNewRequest = false;
        // An id of -1 marks a new request. Any other id means restarting a poll that was already
        // registered.
        if (-1 == reqInfo.id) {
            isNewRequest = true;
            // new request
            try {
                reqInfo.setId(getRequestId());
            } catch (ScalarException e1) {
                return result;
            }
        }
        final HttpClient client = createHttpClient(reqInfo);
        Thread thread = new Thread() {

            @Override
            public void run() {
                ResponseInfo responseInfo = new ResponseInfo();
                InputStream byteStream = null;
                String line;
                BufferedReader reader;
                ScalarException ex = null;
                try {

                    byteStream = client.httpPostForNotification(reqInfo.url, createRequest(reqInfo.apiName, reqInfo.id, reqInfo.parameter, reqInfo.version));

                    reader = new BufferedReader(new InputStreamReader(byteStream));
                    // Each line is parsed on its own as one notification. A line that is
                    // unparseable throws JSONException and ends the poll with onError(-1).
                    String responseString = "";
                    while ((line = reader.readLine()) != null) {
                        synchronized (mNotifierList) {
                            // Checked before each line is handled, so a stop takes effect at the
                            // next line received.
                            if (mNotifierList.get(reqInfo.id) == null) { // stop request.
                                break;
                            }
                        }

                        // Responses comes in one by one, so repeat this part.
                        responseString = line;
                        responseInfo.setCode(200);
                        responseInfo.setResponse(new JSONObject(responseString));
                        // Delivered on this polling thread, bypassing onResponse and its receiver
                        // setting.
                        sendNotification(reqInfo, responseInfo);
                    }
                } catch (HttpException e) {
                    ex = new ScalarException(-1);
                } catch (JSONException e) {
                    ex = new ScalarException(-1);
                } catch (IOException e) {
                    // An IOException is reported only while a listener is still set.
                    if (reqInfo.listener != null) {
                        ex = new ScalarException(-1);
                    }
                } finally {
                    if (byteStream != null) {
                        try {
                            byteStream.close();
                        } catch (IOException e) {
                        }
                    }
                    // if an error occurs
                    if (ex != null) {
                        reqInfo.listener.onError(ex.getResultCode());
                        synchronized (mWorkingIds) {
                            mWorkingIds.delete(reqInfo.id);
                            ScalarLogger.d(TAG, "Request id: " + reqInfo.id + " error removed");
                        }
                        ScalarLogger.d(TAG, "Notification error End:" + reqInfo.url + ",ResultCode:" + ex.getResultCode());
                    }

                    // The entry is always removed when the thread ends. A later restart with this
                    // id then finds no entry and does not start.
                    synchronized (mNotifierList) {
                        mNotifierList.delete(reqInfo.id);
                        ScalarLogger.d(TAG, "Request id: " + reqInfo.id + " error removed from NotifierList");
                    }
                }
            }
        };

        // The client is registered and the thread started under one lock, so the loop's first
        // check already sees the entry.
        if (isNewRequest) {
            // add new request
            synchronized (mNotifierList) {
                mNotifierList.put(reqInfo.id, client);
                thread.start();
            }
        } else {
            // already added. just restart stopped thread.
            synchronized (mNotifierList) {
                // Restart happens only while the entry still exists. Otherwise the thread is never
                // started, but the id is still marked working and returned.
                if (mNotifierList.get(reqInfo.id) != null) {
                    mNotifierList.put(reqInfo.id, client);
                    thread.start();
                }
            }
        }
        synchronized (mWorkingIds) {
            mWorkingIds.append(reqInfo.id, true);
        }
        result = reqInfo.id;
        return result;
    }

    /**
     * trigger notification request for stop. except toggling setListener(null)
     * request abort on client side.
     * 
     * @param requestId
     *            Request ID to stop
     */
    private void stopNotificationRequest(int requestId) {
        ScalarLogger.d(TAG, "stopNotificationRequest: id=" + requestId);

        synchronized (mNotifierList) {
            // Cancels the connection and removes the entry. The polling loop treats the missing
            // entry as a stop.
            HttpClient client = mNotifierList.get(requestId);
            if (client != null) {
                client.cancel();
                mNotifierList.delete(requestId);
            }
        }
    }

    /**
     * Executes a synchronous request with blocking network call in the same thread as the caller. If the request is canceled, a ScalarException with the result code -2 is thrown.
     * 
     * @param requestInfo
     * @return {@link JSONObject} response of server.
     * @throws ScalarException
     */
    JSONObject executeSynchronously(RequestInfo requestInfo) throws ScalarException {
        if (requestInfo == null) {
            throw new ScalarException(5);
        }
        // getRequestId may throw -7 here, before anything is registered.
        requestInfo.setId(getRequestId());
        synchronized (mWorkingIds) {
            mWorkingIds.append(requestInfo.id, true);
        }
        HttpClient httpClient = createHttpClient(requestInfo);
        ResponseInfo responseInfo;
        try {
            responseInfo = httpPost(httpClient, requestInfo);
            return getResponseBody(responseInfo);
        } catch (RequestManager.CanceledException e) {
            throw new ScalarException(-2);
        } finally {
            synchronized (mWorkingIds) {
                // The id is removed, so checkCanceled treats it as canceled and getRequestId may
                // hand it out again.
                mWorkingIds.delete(requestInfo.id);
            }
        }
    }

    /**
     * getting/declaring response body through this method.
     * 
     * @param responseInfo
     *            Target response
     * @return JSONObject response if response is success.
     * @throws ScalarException
     *             Response is error or not
     */
    private static JSONObject getResponseBody(ResponseInfo responseInfo) throws ScalarException {
        // Any non-200 code is thrown as-is, including the local codes -1, -3 and 6 set by
        // httpPost.
        int code = responseInfo.getCode();
        if (200 != code) {
            throw new ScalarException(code);
        } else if (ResultUtil.isErrorResponse(responseInfo)) {
            // Stays -1 only if getErrorCode finds no error field.
            int resultCode = -1;
            try {
                resultCode = ResultUtil.getErrorCode(responseInfo);
            } catch (NoSuchFieldException e) {
                // error field is not in response.
            }
            throw new ScalarException(resultCode);
        } else {
            return responseInfo.getResponse();
        }
    }

    /**
     * Returns the current cookie which is included in the http request header including "Cookie:" as key and contains the session ID.
     * 
     * @return The cookie includes session id.
     */
    String getSessionID() {
        return mCookie;
    }

    /**
     * Removing the id makes every later checkCanceled fail. The long-poll stop does nothing for
     * ids without a notifier entry.
     */
    void cancel(int requestId) {
        synchronized (mWorkingIds) {
            mWorkingIds.delete(requestId);
        }
        stopNotificationRequest(requestId);
    }

    /**
     * Asks to quit all tasks without blocking.
     */
    void cancelAllAsyncTasks() {
        // Running HTTP calls are not interrupted. Workers notice only at their next checkCanceled
        // or sendNotification.
        synchronized (mWorkingIds) {
            mWorkingIds.clear();
        }
    }

    /**
     * Asks all tasks to quit and release the resources.
     */
    void release() {
        // Ids are cleared first so in-flight work sees itself as canceled. shutdown then rejects
        // new tasks, polls are cancelled, and shutdownNow interrupts workers.
        cancelAllAsyncTasks();
        mExecutor.shutdown();
        synchronized (mNotifierList) {
            for (int i = 0; i < mNotifierList.size(); i++) {
                HttpClient client = mNotifierList.valueAt(i);
                if (client != null) {
                    client.cancel();
                }
            }
            mNotifierList.clear();
        }
        mExecutor.shutdownNow();
    }

    /**
     * trigger response notification according to receive level configured.
     * 
     * @param requestInfo
     *            Request
     * @param responseInfo
     *            Response
     */
    final void onResponse(final RequestInfo requestInfo, final ResponseInfo responseInfo) {
        if (requestInfo == null || requestInfo.listener == null) {
            return;
        }
        // A per-request receiver overrides the manager default.
        CallbackReceiver receiver = (requestInfo.specialReceiver != null) ? requestInfo.specialReceiver : mDefaultReceiver;

        switch (receiver) {
        case UI:
            Runnable onPostExecuteProxy = new Runnable() {
                @Override
                public void run() {
                    sendNotification(requestInfo, responseInfo);
                }
            };
            // The callback runs later on the main thread. Canceled state is checked then, not now.
            mMainHandler.post(onPostExecuteProxy);
            break;

        case WORKER:
            sendNotification(requestInfo, responseInfo);
            break;

        default:
            // ignore other values
            break;
        }

    }

    /**
     * notify response through callback.
     * 
     * @param requestInfo
     *            Target request
     * @param responseInfo
     *            Target response
     */
    final void sendNotification(RequestInfo requestInfo, ResponseInfo responseInfo) {
        if (requestInfo == null || requestInfo.listener == null) {
            return;
        }

        ScalarLogger.d(TAG, "Response for " + requestInfo.id + " on Thread no." + Thread.currentThread().getId());
        try {
            checkCanceled(requestInfo.id);
        } catch (RequestManager.CanceledException e) {
            ScalarLogger.d(TAG, "No response callback for canceled request.");
            return;
        }

        boolean isCancelled = true;
        synchronized (mWorkingIds) {
            isCancelled = !mWorkingIds.get(requestInfo.id);
        }
        if (!isCancelled) {
            try {
                requestInfo.listener.onResponse(getResponseBody(responseInfo));
            } catch (ScalarException e) {
                requestInfo.listener.onError(e.getResultCode());
            }
        }
        // Long-polling ids stay working while their notifier entry exists. Other ids are removed
        // after delivery.
        synchronized (mNotifierList) { // long polling check
            if (mNotifierList.get(requestInfo.id) == null) { // response normal end.
                synchronized (mWorkingIds) {
                    mWorkingIds.delete(requestInfo.id);
                }
            }
        }
        // For normal requests the listener is cleared after the first delivery, so a later
        // sendNotification for this request returns early.
        if (!requestInfo.isLongPolling) {
            requestInfo.setListener(null);
        }
    }

    /**
     * http POST process
     * 
     * @param client
     *            : HttpClient instance
     * @param requestInfo
     *            : request information required when header processing and so on
     * @return response information hold in return
     * @throws RequestManager.CanceledException
     */
    final ResponseInfo httpPost(HttpClient client, RequestInfo requestInfo) throws RequestManager.CanceledException {
        // Checked before sending and again after the response arrives, so a cancel during the
        // blocking call discards the result.
        checkCanceled(requestInfo.id);
        String responseString = null;
        ResponseInfo responseInfo = new ResponseInfo();
        try {
            String requestString = createRequest(requestInfo.apiName, requestInfo.id, requestInfo.parameter, requestInfo.version);
            if (ScalarLogger.isEnabled) {
                ScalarLogger.v(TAG, "Request: " + requestString);
            }
            responseString = client.httpPost(requestInfo.url, requestString, requestInfo.timeoutMSec);
            checkCanceled(requestInfo.id);
            // Only the first Set-Cookie header is used. For example, "sid=ab12; Path=/" is stored
            // as "sid=ab12;".
            if (requestInfo.overwriteSession) {
                List<String> responseHeaders = client.getResponseHeader(SET_COOKIE);
                if (null != responseHeaders && 0 != responseHeaders.size()) {
                    String field = responseHeaders.get(0);
                    // keep only the name=value part of the cookie
                    int end = field.indexOf(';');
                    mCookie = (end < 0 ? field : field.substring(0, end)) + ";";
                }
            }
            responseInfo.setCode(200);
        } catch (HttpException e) {
            ScalarLogger.e(TAG, "id(" + requestInfo.id + "), code: " + e.getResponse().toString());
            responseInfo.setResultCodeFromHttpException(e);
        }
        // A missing body parses as invalid JSON, which turns code 200 into 6.
        if (responseString == null) {
            responseString = "";
        }
        if (200 == responseInfo.getCode()) {
            try {
                JSONObject jObject = new JSONObject(responseString);
                responseInfo.setResponse(jObject);
            } catch (JSONException e) {
                ScalarLogger.stackTrace(e);
                responseInfo.setCode(6);
            }
        }
        return responseInfo;
    }

    /**
     * Returns a request ID which is not in use.
     * 
     * @return the request ID
     * @throws ScalarException
     */
    private int getRequestId() throws ScalarException {
        int num;
        synchronized (mWorkingIds) {
            // Wraps once the last id exceeds 10000. The next id is then 1, unless 1 is live.
            if (MAX_REQUEST_ID < mRequestId) {
                mRequestId = 0;
            }
            num = mWorkingIds.size();
        }
        // The check runs before the new id is added, so up to 101 ids can be working. With 100
        // entries a new id is still granted; with 101, -7 is thrown.
        if (num > MAX_PARALLEL_REQUESTS) {
            ScalarLogger.e(TAG, "Request not acceptable because of Parallel requests are too much.");
            throw new ScalarException(-7);
        }
        synchronized (mWorkingIds) {
            // The pre-increment skips ids that are currently live.
            while (mWorkingIds.get(++mRequestId)) {
                // Nothing to do.
            }
            return mRequestId;
        }
    }

    /**
     * topic handling to create HttpClient instance
     * 
     * @param requestInfo
     *            : request information for header processing
     * @return configured HttpClient instance
     */
    final HttpClient createHttpClient(RequestInfo requestInfo) {
        HttpClient httpClient = new HttpClient();
        // httpHeader must be non-null, or keySet throws.
        final Map<String, String> header = requestInfo.httpHeader;
        for (String key : header.keySet()) {
            httpClient.addRequestField(key, header.get(key));
        }

        // An empty cookie sends no Cookie header.
        if (!TextUtils.isEmpty(mCookie)) { // add cookie if not empty
            httpClient.addRequestField(COOKIE, mCookie);
        }

        httpClient.addRequestField(CONTENT_TYPE, TYPE_JSON);

        return httpClient;
    }

    /**
     * topic handling to create request character string for request
     * 
     * @param methodName
     *            : method for request
     * @param requestId
     *            : id of request
     * @param jsonArray
     *            : parameter object of request. it may be null.
     * @param version
     *            : version information
     * @return request character string
     */
    private static String createRequest(String methodName, Integer requestId, JSONArray jsonArray, String version) {
        // Produces {"method":…,"params":…,"id":…,"version":…}. put with a null value removes the
        // key, so null params or version leave that key out.
        JSONObject json = new JSONObject();
        try {
            json.put(STR_METHOD, methodName);
            json.put(STR_PARAMS, jsonArray);
            json.put(STR_ID, requestId);
            json.put(STR_VERSION, version);
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
        }
        return json.toString();
    }

    /**
     * check the canceled state and notify through exception.
     * 
     * @param requestId
     *            : id of request that should be checked
     * @throws RequestManager.CanceledException
     *             : in case of canceled state
     */
    private void checkCanceled(int requestId) throws RequestManager.CanceledException {
        boolean isCanceled = true;
        synchronized (mWorkingIds) {
            isCanceled = !mWorkingIds.get(requestId);
        }
        // Interruption from shutdownNow also counts as cancellation.
        if (isCanceled || Thread.currentThread().isInterrupted()) {
            throw new RequestManager.CanceledException();
        }
    }

    /**
     * Thrown when a request has been canceled.
     */
    static class CanceledException extends Exception {
    }

}

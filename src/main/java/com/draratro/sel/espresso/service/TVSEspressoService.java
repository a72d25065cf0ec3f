/*
 * Runs an Android service that takes content and trending requests through a local binder, runs
 * them one at a time on a background HandlerThread, and hands network downloads to a fixed pool of
 * eight threads. Each request is recorded in mRequestList with a status; while one is still
 * pending, a new request with the same id and class is dropped. For a contents request the worker
 * handler either publishes what is already stored or starts a pooled ContentTask, and handleState
 * reports the outcome. Status bundles go to a ResultReceiver taken from the bind or start intent.
 * While no receiver is attached, they are queued and later flushed in onStartCommand. onCreate
 * must run before any binder call, because every call posts to the worker handler.
 */
package com.draratro.sel.espresso.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkCapabilities;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.ResultReceiver;

import com.draratro.sel.espresso.DownloadListener;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.common.Types;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentDownloadManager.ContentTask;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.state.EspressoState;
import com.draratro.tvsideview.common.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
 * The calling code provides a ResultReceiver instance to the service using the
 * EXTRA_STATUS_RECEIVER extra.
 *
 * The service will hold off the callbacks over the Result Receiver if it cannot send it over.
 */
public class TVSEspressoService extends Service {
    private static final String TAG = TVSEspressoService.class.getSimpleName();

    /**
     * Set true by refreshContents when a download starts. Set back to false when contents are
     * published without a refresh, or when handleState reports a result.
     */
    private Boolean mCancelServiceRefresh = false;
    /**
     * Starts true and is set true again in onStartCommand when RefreshAlarm is 12.
     */
    private Boolean mTrendingAnalysisCompleted = true;

    /**
     * forwardRequestIfNew returns SUBMITTED or DROPPED to the caller. Stored SvcRequest entries
     * move from PENDING to PROCESSING to PROCESSED as the worker handler runs them.
     */
    private static final int SVC_REQUEST_SUBMITTED = 0;
    private static final int SVC_REQUEST_PENDING = 1;
    private static final int SVC_REQUEST_PROCESSING = 2;
    private static final int SVC_REQUEST_PROCESSED = 3;
    private static final int SVC_REQUEST_DROPPED = -1;

    /**
     * Read from the bind intent in onBind and from the start intent in onStartCommand.
     */
    public final static String EXTRA_STATUS_RECEIVER = "com.draratro.sel.espresso.service" +
            ".extra.STATUS_RECEIVER";
    /**
     * Set in onCreate and read through getWorkerTheadHandler, for example by handleState. Being
     * weak, this static field does not by itself keep the handler alive.
     */
    private static WeakReference<Handler> sWorkerThreadHandlerRef;

    private final Binder mBinder = new LocalBinder();

    /**
     * Holds status bundles produced while no receiver is attached. It also serves as the lock that
     * sendStatusToUi, onStartCommand and onUnbind take around mReceiver.
     */
    private ArrayList<Bundle> mPendingStatusUpdate;

    private ResultReceiver mReceiver;

    private HandlerThread mWorkerThread;

    /**
     * Volatile so the handler assigned in onCreate is visible to the threads that later call the
     * binder methods.
     */
    private volatile ServiceWorkerHandler mWorkerThreadHandler;

    private volatile Looper mWorkerThreadLooper;

    // A queue of Runnables
    private final BlockingQueue<Runnable> mDownloadWorkQueue;

    // A queue of reusable ContentTasks
    private final Queue<ContentTask> mContentTaskWorkQueue;

    private static int NUMBER_OF_CORES =  Runtime.getRuntime().availableProcessors();
    // Sets the amount of time an idle thread waits before terminating
    private static final int KEEP_ALIVE_TIME = 1;

    // Sets the core size
    private static final int CORE_POOL_SIZE = 8;

    // Sets the maximum threadpool size
    private static final int MAXIMUM_POOL_SIZE = 8;

    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    // A managed pool of background download threads
    private final ThreadPoolExecutor mDownloadThreadPool;

    static final int DOWNLOAD_FAILED = -1;
    static final int DOWNLOAD_STARTED = 1;
    static final int DOWNLOAD_COMPLETE = 2;
    static final int DECODE_STARTED = 3;
    static final int TASK_COMPLETE = 4;

    /**
     * Pairs a request with its processing status. The constructor does not set status, so it holds
     * the int default 0 until forwardRequestIfNew sets it to PENDING.
     */
    public static class SvcRequest {
        int status;
        final Types.Request request;

        public SvcRequest(Types.Request request) {
            this.request = request;
        }
    }

    /**
     * Shared by binder caller threads and the worker thread. Every method here that reads or
     * changes it first synchronizes on the list itself.
     */
    ArrayList<SvcRequest> mRequestList = new ArrayList<>();


    /**
     * Core and maximum pool size are both 8 and the work queue is unbounded. So at most eight
     * downloads run at once and the rest wait in mDownloadWorkQueue. The pool never grows past its
     * core size, so the one-second keep-alive has no threads to time out.
     */
    public TVSEspressoService() {
        super();
        mPendingStatusUpdate = new ArrayList<Bundle>();

        // Instantiate the work queue
        mDownloadWorkQueue = new LinkedBlockingQueue<>();
        // Pool of recycled ContentTask objects: startDownload polls from it and recycleTask offers
        // back to it.
        mContentTaskWorkQueue = new LinkedBlockingQueue<ContentTask>();
        // Instantiates a new threadpool for executing
        mDownloadThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mDownloadWorkQueue);
    }

    /**
     * Valid only after onCreate has set the reference. Returns null once the handler has been
     * collected.
     */
    public static Handler getWorkerTheadHandler() {
        return sWorkerThreadHandlerRef.get();
    }
    // Give a binder
    public class LocalBinder extends Binder implements IEspressoService {

        private static final String TAG = "LocalBinder";

        /**
         * Like every binder method here, it pairs a numeric message code with a Types request
         * object and passes both to forwardRequestIfNew. The code becomes Message.what on the
         * worker thread.
         */
        @Override
        public int startTrending(int requestId) {
            int requestType = 31;
            Types.Request request = new Types.StartTrending(requestId);
            return forwardRequestIfNew(requestType, request);
        }

        public int stopService(int requestId) {
            // Same code that onStartCommand uses when RefreshAlarm is 12.
            int requestType = 12;
            Types.Request request = new Types.StopServiceRequest(requestId);
            return forwardRequestIfNew(requestType, request);
        }

        @Override
        public int getTvPrograms(int requestId, int contentHandler) {
            int requestType = 4;
            // The contentHandler stays inside the stored request; the posted message carries only
            // the requestId.
            Types.Request request = new Types.GetTvProgramListRequest(requestId, contentHandler);
            return forwardRequestIfNew(requestType, request);
        }

        @Override
        public int getTvProgramsRefreshList(int requestId, int refreshReason) {
            // onStartCommand calls this for RefreshAlarm 33, passing startId as the request id and
            // the intent's RefreshReason.
            int requestType = 33;
            Types.Request request = new Types.GetTvProgramRefreshListRequest(requestId, refreshReason);
            return forwardRequestIfNew(requestType, request);
        }

        @Override
        public int publishTrending(int requestId) {
            int requestType = 32;
            Types.Request request = new Types.PublishTrending(requestId);
            return forwardRequestIfNew(requestType, request);
        }

        public int refreshTrending(int requestId) {
            int requestType = 35;
            Types.Request request = new Types.RefreshTrending(requestId);
            return forwardRequestIfNew(requestType, request);
        }

        @Override
        public int setContentType(int requestId, String type) {
            int requestType = 13;
            Types.Request request = new Types.SetContentTypeRequest(requestId, type);
            return forwardRequestIfNew(requestType, request);
        }

        @Override
        public int getContents(int requestId, String feedName, String[] selections, String
                sortOrder, boolean forceRefresh, DownloadListener downloadListener) {
            // Code 14 is one of the two codes handleMessage dispatches. The handler reads
            // feedName, selections, sortOrder, forceRefresh and the listener back from the stored
            // request by id, not from the message. The entry must therefore remain in mRequestList
            // until it is processed.
            int requestType = 14;
            Types.Request request = new Types.GetContentsRequest(requestId, feedName, selections,
                    sortOrder, forceRefresh, downloadListener);
            return forwardRequestIfNew(requestType, request);
        }

        /**
         * Example: getContents(7, ...) called twice before the worker reaches the first message
         * returns SUBMITTED (0) and then DROPPED (-1). Once the worker has marked id 7 PROCESSING,
         * a new request with id 7 is accepted again. Every binder method calls this without args,
         * so the message bundle holds only requestId.
         */
        private int forwardRequestIfNew(int type, Types.Request request, String...args) {
            int requestId = request.requestId;
            if (isRequestQueued(request)) {
                return SVC_REQUEST_DROPPED;
            }
            SvcRequest svcRequest;
            svcRequest = new SvcRequest(request);
            svcRequest.status = SVC_REQUEST_PENDING;
            synchronized (mRequestList) {
                mRequestList.add(svcRequest);
            }
            Message message = prepareMessage(type, request.requestId, args);
            mWorkerThreadHandler.sendMessage(message);

            return SVC_REQUEST_SUBMITTED;
        }

        /**
         * A match needs all three: PENDING status, equal requestId, and exactly the same runtime
         * class. The same id with a different request type is therefore accepted. An empty list
         * means nothing is queued.
         */
        private synchronized boolean isRequestQueued(Types.Request request) {
            Class<?> targetClass;
            SvcRequest targetRequest;

            synchronized (mRequestList) {
                if (mRequestList.isEmpty()) {
                    return false;
                }
                else {
                    for (int i = 0; i < mRequestList.size(); i++) {
                        targetRequest = mRequestList.get(i);
                        if ((targetRequest.status == SVC_REQUEST_PENDING) &&
                                (targetRequest.request.requestId == request.requestId) &&
                                (request.getClass() == targetRequest.request.getClass())) {
                            // There is a match so drop this request
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Obtains the message from the handler's pool with what set to the request code. The first
         * option is stored as GnId; codes 20 to 23 read extra keys from the later options when
         * enough are given.
         */
        private Message prepareMessage(int messageType, int requestId, String... options) {
            Message m = mWorkerThreadHandler.obtainMessage(messageType);
            Bundle b = new Bundle();
            b.putInt("requestId", requestId);
            if ((options != null) && (options.length > 0)) {
                b.putString("GnId", options[0]);
                if (messageType == 21 && options.length > 1) {
                    b.putString("provider", options[1]);
                } else if (messageType == 22 && options.length > 1) {
                    b.putString("provider", options[1]);
                } else if (messageType == 20 && options.length > 2) {
                    b.putString("ChNum", options[1]);
                    b.putString("ChTitle", options[2]);
                } else if (messageType == 23 && options.length > 1) {
                    b.putString("key", options[1]);
                }
            }
            m.setData(b);

            return m;
        }
    }

    /**
     * A static class holding only a weak reference, so messages queued on the looper do not keep
     * the service alive. Each helper returns early or does nothing once the service has been
     * collected.
     */
    public static final class ServiceWorkerHandler extends Handler {
        private static final String INNER_TAG = "ServiceWorkerHandler";
        private final WeakReference<TVSEspressoService> mService;
        /**
         * Replaced on every contents request and then used by refreshContents. Both run on the
         * worker thread.
         */
        private Content mCurrentContent = null;

        public ServiceWorkerHandler(Looper looper, TVSEspressoService service) {
            super(looper);
            mService = new WeakReference<>(service);
        }

        /**
         * Matches on id alone, ignoring class, and returns the earliest entry with that id, or
         * null.
         */
        private synchronized Types.Request getRequest(int requestId) {
            if (mService.get() == null) {
                return null;
            }

            synchronized (mService.get().mRequestList) {
                for (int i = 0; i < mService.get().mRequestList.size(); i++) {
                    Types.Request targetRequest;
                    targetRequest = mService.get().mRequestList.get(i).request;
                    if (targetRequest.requestId == requestId) {
                        return targetRequest;
                    }
                }
            }

            return null;
        }

        /**
         * Removes only the first entry with the id. The break stops the loop right after the
         * removal.
         */
        private synchronized void removeRequest(int requestId) {

            if (mService.get() == null) {
                return;
            }

            synchronized (mService.get().mRequestList) {
                for (int i = 0; i < mService.get().mRequestList.size(); i++) {
                    SvcRequest targetRequest;

                    targetRequest = mService.get().mRequestList.get(i);
                    if (targetRequest.request.requestId == requestId) {
                        mService.get().mRequestList.remove(i);
                        break;
                    }
                }
            }
        }

        /**
         * Updates only the first entry with the id; an unknown id changes nothing.
         */
        private synchronized void setStatus(int requestId, int status) {

            if (mService.get() == null) {
                return;
            }

            synchronized (mService.get().mRequestList) {
                for ( int i = 0; i < mService.get().mRequestList.size(); i++) {
                    SvcRequest targetRequest;
                    targetRequest = mService.get().mRequestList.get(i);
                    if (targetRequest.request.requestId == requestId) {
                        targetRequest.status = status;
                        break;
                    }
                }
            }
        }

        /**
         * Runs on the worker thread, one message at a time. Only codes 32 and 14 have cases; any
         * other code is marked processed and removed without further work. The entry is removed as
         * soon as this returns, even if processGetContentsRequest has just queued a download that
         * is still running.
         */
        @Override
        public void handleMessage(Message message) {
            final int requestId = message.getData().getInt("requestId");
            final TVSEspressoService espressoService = mService.get();

            if (espressoService != null) {
                setStatus(requestId, SVC_REQUEST_PROCESSING);
                // Copied into arg2 so sendStatusToUi can report the request id from the message
                // alone.
                message.arg2 = requestId;
                Processor.getInstance().setContentResolver(espressoService.getApplicationContext()
                        .getContentResolver());
                switch (message.what) {
                    case 32:
                        processPublishTrendingRequest(message);
                        break;
                    case 14:
                        processGetContentsRequest(message, requestId, espressoService);
                        break;
                }

                setStatus(requestId, SVC_REQUEST_PROCESSED);
                removeRequest(requestId);
            }
        }

        /**
         * Counts only a Wi-Fi transport as connected.
         */
        private boolean isNetworkConnected(Context context) {
            return  (NetworkUtil.hasNetworkTransport(context, NetworkCapabilities.TRANSPORT_WIFI, 0));
        }

        /**
         * Returns quietly if the request is no longer in the list. Builds a Content for the feed,
         * applies the filters, then either refreshes from the network or publishes stored items.
         * The choice is made by isRefreshNeeded, after forceRefresh or an empty temp table has led
         * to notifyDataSetChanged.
         */
        private void processGetContentsRequest(Message message, int requestId, TVSEspressoService espressoService) {
            Types.GetContentsRequest request = (Types.GetContentsRequest) getRequest(requestId);
            if (request == null) {
                return;
            }
            DownloadListener downloadListener = request.downloadListener;
            String feedName = request.feedName;
            boolean forceRefresh = request.forceRefresh;
            String[] selections = request.selections;
            String sortOption = request.sortOption;
            Bundle data = new Bundle();
            mCurrentContent = ContentFactory.getInstance().createContent(feedName);
            mCurrentContent.setContentResolver(espressoService.getApplicationContext().getContentResolver());

            mCurrentContent.setFilters(selections, sortOption, data);

            ProcessorDbHelper.getInstance().setContentResolver(espressoService.getApplicationContext().getContentResolver());
            int tempItemsCount = ProcessorDbHelper.getInstance().countTempTrendsItems(feedName);
            int itemsCount = ProcessorDbHelper.getInstance().countTrendsItems(feedName);
            // A flag stored under the content handler id also forces a refresh
            boolean countryCodeChanged = AppConfig.sSharedPreferences.getBoolean(mCurrentContent.getContentHandlerId(), false);
            if (countryCodeChanged) {
                forceRefresh = true;
            }
            if (forceRefresh) {
                mCurrentContent.notifyDataSetChanged();
            }

            // An empty temp table leads to notifyDataSetChanged even when no refresh was forced.
            if (tempItemsCount == 0) {
                mCurrentContent.notifyDataSetChanged();
            }

            // The refresh path reports later through handleState. The else path reports at once
            // with error state 0, so the bundle gets no responseErrorMessage.
            if (mCurrentContent.isRefreshNeeded(espressoService.getApplicationContext())) {
                refreshContents(message, 0, espressoService, null, forceRefresh, downloadListener);
            } else {
                ProcessorDbHelper.getInstance().publishContents(feedName, null, espressoService.getApplicationContext());
                EspressoState.getInstance().setState(2, 34, 0);
                synchronized (mService.get().mCancelServiceRefresh) {
                    mService.get().mCancelServiceRefresh = false;
                }
                // prepareMessage never set arg1, so the reported responseCode is 0.
                sendStatusToUi(message, 0, feedName);
            }
        }

        private void processPublishTrendingRequest(Message message) {
        }

        /**
         * Marks a refresh as running before the download is queued. arg1 goes only into the
         * EspressoState update. The one caller passes null for refreshNeeded.
         */
        private void refreshContents(Message message, int arg1, TVSEspressoService espressoService,
                                     ArrayList<FeatureConfiguration.Service.Provider> refreshNeeded, boolean forceRefresh,
                                     DownloadListener downloadListener) {
            synchronized (espressoService.mCancelServiceRefresh) {
                espressoService.mCancelServiceRefresh = true;
            }

            mCurrentContent.refreshCountryCode();
            EspressoState.getInstance().setState(2, 30, arg1);
            startDownload(espressoService.getApplicationContext(), mCurrentContent, message, refreshNeeded, forceRefresh, downloadListener);
        }

        /**
         * Reuses a pooled task when one is available, otherwise creates one. It sets up the task
         * with the content, the provider and force flags, the listener and this handler, then runs
         * its HTTP runnable on the download pool. Returns without queuing anything if the service
         * is gone.
         */
        public ContentTask startDownload(Context appContext,
                                     Content content,
                                     Message message,
                                     ArrayList<FeatureConfiguration.Service.Provider> refreshNeeded, boolean forceRefresh,
                                     DownloadListener downloadListener) {
            if (mService.get() == null) {
                return null;
            }

            // Gets a Task from the pool of tasks, returning null if the pool is empty
            ContentTask downloadTask = mService.get().mContentTaskWorkQueue.poll();

            // If the queue was empty, create a new task instead.
            if (null == downloadTask) {
                downloadTask = new ContentTask();
            }

            // Initializes the task
            downloadTask.initContentRunnable(content);
            downloadTask.getHTTPDownloadRunnable().setProvidersRefreshNeeded(refreshNeeded, forceRefresh);
            downloadTask.getHTTPDownloadRunnable().setDownloadListener(downloadListener);

            // Initializes the downloader task
            downloadTask.initializeDownloaderTask(this, content, appContext, message);
            // Starts the download runnable running in the thread pool
            mService.get().mDownloadThreadPool.execute(downloadTask.getHTTPDownloadRunnable());

            // Returns a task object, either newly-created or one from the pool
            return downloadTask;
        }

        /**
         * Maps the task state into a response code and an error value. State 13 becomes
         * responseCode 0 with error 13, and state 0 gives no error. Any other state keeps its
         * value as responseCode, with error 6 when on Wi-Fi, 5 when not, and 8 when the service is
         * gone. Example: state 4 on Wi-Fi sends responseCode 4 with responseErrorMessage 6. The
         * message is never dispatched; it only carries what, arg1 and arg2 into sendStatusToUi.
         */
        public void handleState(ContentTask currentTask, int state, int what, int arg) {
            Message msg = TVSEspressoService.getWorkerTheadHandler().obtainMessage(what);
            msg.arg1 = state;
            msg.arg2 = arg;

            int espressoSpecificStateValue = 0;
            if (state == 13) {
                msg.arg1 = 0;
                espressoSpecificStateValue = 13;
            } else if (state != 0) {
                // Any other non-zero state is reported as an error
                if (mService.get() != null) {
                    if (isNetworkConnected(mService.get().getApplicationContext())) {
                        espressoSpecificStateValue = 6;
                    } else {
                        espressoSpecificStateValue = 5;
                    }
                } else {
                    espressoSpecificStateValue = 8;
                }
            }
            EspressoState.getInstance().setState(2, 34, espressoSpecificStateValue);

            if (mService.get() != null) {
                synchronized (mService.get().mCancelServiceRefresh) {
                    mService.get().mCancelServiceRefresh = false;
                }
            }
            Content currentContent = currentTask != null ? currentTask.getCurrentContent() : null;
            // With no task or content, the fixed handler id is reported as the feed.
            String feedName = currentContent != null ? currentContent.getContentHandlerId() : "dux.TopPicksContent";

            sendStatusToUi(msg, espressoSpecificStateValue, feedName);
        }

        public void finishTask(ContentTask currentTask) {
            recycleTask(currentTask);
        }

        /**
         * The task is recycled even if the service is gone; it only goes back into the pool when
         * the service still exists.
         */
        public void recycleTask(ContentTask downloadTask) {
            // Frees up memory in the task
            downloadTask.recycle();

            if (mService.get() == null) {
                return;
            }

            // Puts the task object back into the queue for re-use.
            mService.get().mContentTaskWorkQueue.offer(downloadTask);
        }

        /**
         * Builds the bundle the receiver gets: responseCode, requestId, requestType and
         * requestFeed, plus responseErrorMessage when the error state is non-zero. Inside the
         * pending list's lock, it sends when a receiver is attached and queues otherwise.
         */
        private void sendStatusToUi(Message message, int espressoSpecificState, String contentHandler) {

            if (mService.get() == null) {
                return;
            }
            Bundle data = new Bundle();
            data.putInt("responseCode", message.arg1);
            data.putInt("requestId", message.arg2);
            data.putInt("requestType", message.what);
            data.putString("requestFeed", contentHandler);
            if (espressoSpecificState != 0) {
                data.putInt("responseErrorMessage", espressoSpecificState);
            }

            synchronized (mService.get().mPendingStatusUpdate) {
                if (mService.get().mReceiver != null) {
                    mService.get().mReceiver.send(message.arg1, data);
                }

                if (mService.get().mReceiver == null) {
                    // Kept until a receiver is attached in onStartCommand
                    mService.get().mPendingStatusUpdate.add(data);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // If the bind intent has no receiver extra, mReceiver becomes null and later updates are
        // queued.
        mReceiver = intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        mWorkerThread = new HandlerThread("SvcWkThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        // The looper must be running before getLooper is called here. Messages from binder calls
        // are then handled on this background-priority thread, not the main thread.
        mWorkerThread.start();

        mWorkerThreadLooper = mWorkerThread.getLooper();
        mWorkerThreadHandler = new ServiceWorkerHandler(mWorkerThreadLooper,
                this);

        // Published statically so code holding only a ContentTask can reach the handler through
        // getWorkerTheadHandler.
        sWorkerThreadHandlerRef = new WeakReference(mWorkerThreadHandler);

        Processor.getInstance().setContentResolver(getApplicationContext().getContentResolver());
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops messages not yet handled. Shutdown lets queued downloads
        // finish but rejects new ones.
        mWorkerThreadLooper.quit();
        mDownloadThreadPool.shutdown();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stops the service when the app's task is removed from recents.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            ResultReceiver receiver;

            receiver = intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
            if (receiver != null) {
                synchronized (mPendingStatusUpdate) {
                    mReceiver = receiver;
                    if (mPendingStatusUpdate != null && mPendingStatusUpdate.size() > 0) {
                        for (Bundle bundle : mPendingStatusUpdate) {
                            int responseCode;

                            responseCode = bundle.getInt("responseCode");
                            mReceiver.send(responseCode, bundle);
                        }
                        mPendingStatusUpdate.clear();
                    }
                }
            }

            Bundle extras;
            extras = intent.getExtras();

            if (extras != null) {
                int refreshAlarm = 0;
                int refreshReason = 0;

                refreshAlarm = extras.getInt("RefreshAlarm");
                refreshReason = extras.getInt("RefreshReason");

                switch (refreshAlarm) {
                    case 35:
                        ((TVSEspressoService.LocalBinder) mBinder).refreshTrending(startId);
                        break;
                    case 32:
                        ((TVSEspressoService.LocalBinder) mBinder).publishTrending(startId);
                        break;
                    case 12:
                        synchronized (mTrendingAnalysisCompleted) {
                            mTrendingAnalysisCompleted = true;
                        }
                        ((TVSEspressoService.LocalBinder) mBinder).stopService(startId);
                        break;
                    case 33:
                        ((TVSEspressoService.LocalBinder) mBinder).getTvProgramsRefreshList(startId, refreshReason);
                        break;
                }
            }
        }

        // The system does not recreate the service after killing it unless a new start request
        // arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The receiver is cleared only when ServiceController.getBoundUiCount() returns 0. Later
        // status updates are then queued until onStartCommand attaches a new one.
        if (ServiceController.getBoundUiCount() == 0) {
            synchronized (mPendingStatusUpdate) {
                mReceiver = null;
            }
        }
        return super.onUnbind(intent);
    }
}

package com.draratro.sel.espresso.io.contentDownloadManager;

import android.content.Context;
import android.os.Message;

import com.draratro.sel.espresso.common.Types;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.service.TVSEspressoService;

import java.lang.ref.WeakReference;

/**
 * Class exposing an Asynchronous Content processing mechanism
 *
 * The class receives the Service's Default ServiceWorkerHandler through the initializeDownloaderTask method.
 *
 * When a Content Feed is processed, the ContentDownloaderRunnable type is chosen from the Content's handlerId. (getContentHandlerId())
 *
 */

public class ContentTask {
    private final static String TAG = ContentTask.class.getSimpleName();

    //static handler managing the tasks
    private static TVSEspressoService.ServiceWorkerHandler sContentManager;

    //WeakReferences to invoke the Downloadable Content
    private WeakReference<Content> mContentWeakRef;

    //android.content.Context
    private Context mContext;

    // The thread that this task is running on.
    private Thread mCurrentThread;
    
    // The Runnable that the task is running.
    private ContentDownloaderRunnable mDownloadRunnable;

    private int mRequestType;
    private int mRequestId;

    /*
     * Initializes the ContentTask instance
     * with its handler, content, context and request message
     */
    public void initializeDownloaderTask(
            TVSEspressoService.ServiceWorkerHandler contentManager,
            Content content, Context context, Message msg) {

        // sContentManager is static, so this call replaces the handler for every ContentTask, not
        // just this one.
        sContentManager = contentManager;
        // Held weakly, so getCurrentContent() returns null after recycle() or once nothing else
        // holds the Content.
        mContentWeakRef = new WeakReference<>(content);
        mContext = context;
        mRequestType = msg.what;
        // Message.getData() returns an empty Bundle when none was set, so a missing request id
        // reads as 0.
        mRequestId = msg.getData().getInt(Types.KEY_REQUEST_ID);
    }
    /**
     * Releases the reference to the Content once the Task is finished
     * or if the request fails
     */
    public void recycle() {
        // Deletes the weak reference to the Content
        if (null != mContentWeakRef) {
            mContentWeakRef.clear();
            mContentWeakRef = null;
        }
    }

    /**
     * Passes this task back to the handler as finished
     */
    public void finish() {
        // Uses the shared static handler, which is the one set by the most recent
        // initializeDownloaderTask() call on any task.
        sContentManager.finishTask(this);
    }

    /**
     * Finishes the current task
     */
    public void finishTask() {
        finish();
    }

    /**
     *
     * Method to set the Thread controlling the Runnable's job
     *
     * @param currentThread java.lang.Thread
     */
    public void setCurrentThread(Thread currentThread) {
        // Locks on the shared handler, so initializeDownloaderTask() must run first. With a null
        // handler, the synchronized block throws NullPointerException.
        synchronized(sContentManager) {
            mCurrentThread = currentThread;
        }
    }
    
    /*
     * Gets the current thread.
     */
    public Thread getCurrentThread() {
        synchronized(sContentManager) {
            return mCurrentThread;
        }
    }

    // Passes the state of the task, reported back from a download thread, to the handler
    public void handleState(int state) {
        sContentManager.handleState(this, state, mRequestType, mRequestId);
    }

    /*
     * Sets the thread running this object's download.
     * @param thread The thread running the download, or null.
     */
    public void setDownloadThread(Thread thread) {
        setCurrentThread(thread);
    }

    public void handleDownloadState(int state) {
        // For example, HTTP_STATE_PARTIAL_COMPLETED (2) becomes STATUS_INCREMENTAL_DOWNLOAD_OK
        // (13). Any unrecognised state is reported as STATUS_OK.
        int outState;
        // Converts the download state to the manager's state.
        switch (state) {
            case ContentDownloaderRunnable.HTTP_STATE_COMPLETED:
                outState = Types.STATUS_OK;
                break;
            case ContentDownloaderRunnable.HTTP_STATE_FAILED:
                outState = Types.STATUS_ERROR;
                break;
            case ContentDownloaderRunnable.HTTP_STATE_PARTIAL_COMPLETED:
                outState = Types.STATUS_INCREMENTAL_DOWNLOAD_OK;
                break;
            default:
                outState = Types.STATUS_OK;
                break;
        }

        // Passes the state to the ServiceWorkerHandler
        handleState(outState);
    }

    /*
     * Returns the instance of the ContentDownloaderRunnable downloading the content
     * for the given ContentTask.
     * @return downloaderRunner The instance of ContentDownloaderRunnable for this task.
     */
    public ContentDownloaderRunnable getHTTPDownloadRunnable() {
        return mDownloadRunnable;
    }
    public void initContentRunnable(Content content) {
        // The handler id must not be null. Ids beginning with "dux.TopPicksTab" get the TopPicks
        // runnable, and every other id gets the keywords runnable.
        String contentId = content.getContentHandlerId();
        if( contentId.startsWith("dux.TopPicksTab")){
            mDownloadRunnable = new TopPicksContentDownloaderRunnable(this);
        } else {
            mDownloadRunnable = new KeywordsContentDownloaderRunnable(this);
        }
    }
    public Content getCurrentContent() {
        if(mContentWeakRef != null) {
            return mContentWeakRef.get();
        }
        else {
            return null;
        }
    }
    public Context getCurrentContext() {
        return mContext;
    }

}

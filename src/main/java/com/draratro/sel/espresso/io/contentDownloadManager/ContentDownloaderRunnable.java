package com.draratro.sel.espresso.io.contentDownloadManager;

import com.draratro.sel.espresso.DownloadListener;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.contentFactory.Content;

import java.util.ArrayList;

/**
 * Base Runnable for content downloading threads.
 */
public abstract class ContentDownloaderRunnable implements Runnable, Content.DownloadObserver {

    
    private final static String TAG = ContentDownloaderRunnable.class.getSimpleName();

    /**
     * Download outcomes passed to ContentTask.handleDownloadState(), which maps them to
     * STATUS_ERROR, STATUS_OK and STATUS_INCREMENTAL_DOWNLOAD_OK.
     */
    static final int HTTP_STATE_FAILED     = -1;
    static final int HTTP_STATE_COMPLETED  =  1;
    static final int HTTP_STATE_PARTIAL_COMPLETED  =  2;
    protected DownloadListener mDownloadListener = null;
    protected ArrayList<FeatureConfiguration.Service.Provider> mProvidersRefreshNeeded;
    protected boolean mIsForceRefresh = false;

    final ContentTask mContentTask;

    /**
     * The Constructor to the Content Download Runnable class 
     * 
     * @param task ContentTask executing asynchronous Content methods
     * 
     */
    
    public ContentDownloaderRunnable(ContentTask task) {
        mContentTask = task;
    }

    /*
     * Handles state messages for a service download thread
     * Implementer to notify when each content is downloaded
     */
    @Override
    public void contentDownloaded() {
        // Called for each piece of content that arrives, so the handler may receive several
        // incremental states before the final one.
        mContentTask.handleDownloadState(HTTP_STATE_PARTIAL_COMPLETED);        
    }
    public void setDownloadListener(DownloadListener dl) {
        mDownloadListener = dl;
    }

    /**
     * The list is kept by reference. A null or empty list means a TopPicks download applies no
     * provider filter.
     */
    public void setProvidersRefreshNeeded(ArrayList<FeatureConfiguration.Service.Provider> providers, boolean forceRefresh) {
        mProvidersRefreshNeeded = providers;
        mIsForceRefresh = forceRefresh;
    }
}

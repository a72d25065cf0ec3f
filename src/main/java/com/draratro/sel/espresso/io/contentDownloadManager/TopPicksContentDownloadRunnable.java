package com.draratro.sel.espresso.io.contentDownloadManager;

import android.os.Bundle;

import com.draratro.sel.espresso.common.FeatureConfiguration.Service.Provider;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.Content.DownloadObserver;
import com.draratro.sel.espresso.tvsprovider.EspressoDBMemoryCache;
import com.draratro.tvsideview.common.util.DevLog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Applies a provider filter to "dux.TopPicksContent" and reports per-provider progress; all other
 * content uses the base run unchanged.
 */
public class TopPicksContentDownloadRunnable extends ContentDownloadRunnable implements DownloadObserver {

    private final static String TAG = TopPicksContentDownloadRunnable.class.getSimpleName();

    // The service providers for which data needs to be fetched or refreshed
    private ArrayList<Provider> mProvidersRefreshNeeded;

    // Flag indicating if this is a force refresh
    private boolean mIsForceRefresh = false;

    TopPicksContentDownloadRunnable(TaskRunnableDownloadMethods contentTask) {
        super(contentTask);
    }

    /**
     * Call before run for the filter and force flag to take effect; null or an empty list means no
     * provider filter.
     */
    public void setProvidersRefreshNeeded(ArrayList<Provider> providersRefreshNeeded, boolean isForceRefresh) {
        mProvidersRefreshNeeded = providersRefreshNeeded;
        mIsForceRefresh = isForceRefresh;
    }

    @Override
    public void run() {

        // special handling for unified content
        if(mContentTask.getCurrentContent().getContentHandlerId().equals("dux.TopPicksContent")) {

            // Configure the unified data here
            Content content = mContentTask.getCurrentContent();
            Bundle filterK2Val = null;
            // If the passed list is null (no providers to refresh) dont set the filter. The filter with empty K2Val is wrong
            if(mProvidersRefreshNeeded != null && mProvidersRefreshNeeded.size() > 0) {
                    filterK2Val = new Bundle();
                    int index = 0;
                    // One slot per provider, e.g. two providers give a two-element array under
                    // "providers".
                    String[] filterK2ManyVal = new String[mProvidersRefreshNeeded.size()];
                    for(Provider provider: mProvidersRefreshNeeded) {
                        filterK2ManyVal[index++] = provider.value();
                    }
                filterK2Val.putStringArray("providers", filterK2ManyVal);
            }
            content.setFilters(null, null, filterK2Val);
            // The force flag from setProvidersRefreshNeeded is passed through to getData.
            executeSingle(mIsForceRefresh);

        } else {
            // Execute default super
            super.run();
        }
    }

    /**
     * Unlike the base run, this reports the state before trending analysis and passes itself as
     * the observer, so PARTIAL_COMPLETED updates can come before the final state.
     */
    public void executeSingle(boolean isForceRefresh) {
        DevLog.d(TAG, "run()");
        mContentTask.setDownloadThread(Thread.currentThread());

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Stays non-zero if fetching fails, so trending analysis is skipped
        int dataFetchStatus = 1;
        try {

            // If asked for data fetching, get the data, and check for trending with same status
            try {

                // On IOException dataFetchStatus keeps its value 1.
                dataFetchStatus = mContentTask.getCurrentContent().getData(mContentTask.getCurrentContext(), this, isForceRefresh);

                /*
                 * Some ThreadPool implementations may require their threads to react to an
                 * interrupt by stopping early. To do so, the thread should be designed to test for an
                 * interrupt occasionally, and react as needed. The test looks like this:
                 */
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            } catch (IOException e) {
                DevLog.stackTrace(e);
            }

            // Check if there are some results for the query
            // If we have any result set the State completed flag.
            int trendingItemsCount = ProcessorDbHelper.getInstance().countTrendsItems(mContentTask.getCurrentContent().getContentHandlerId());

            // A zero count falls back to the in-memory trends table; FAILED is reported only when
            // both are empty.
            if (trendingItemsCount == 0) {

                // Even if we dont have trending items in db. The existing table would still show some content. Check for that

                if(EspressoDBMemoryCache.getInstance().isTrendsTableEmpty()) {
                    mContentTask.handleDownloadState(HTTP_STATE_FAILED);
                } else {
                    mContentTask.handleDownloadState(HTTP_STATE_COMPLETED);
                }
            } else {
                mContentTask.handleDownloadState(HTTP_STATE_COMPLETED);
            }

            // Now check if we need to start trending analysis after fetch
            if ((dataFetchStatus == 0) && (mContentTask.getCurrentContent().refreshTrendsTable() == 0)) {
                DevLog.i(TAG, "Starting Trending Analysis... " + mContentTask.getCurrentContent().getContentHandlerId());
                mContentTask.getCurrentContent().startTrendingAnalysis(mContentTask.getCurrentContext());
            }
        } catch (InterruptedException e1) {
            // An interrupt skips state reporting and analysis; finally still clears the thread and
            // finishes the task.
            DevLog.stackTrace(e1);
        } finally {
            // Sets the Thread that this instance is running on to null
            mContentTask.setDownloadThread(null);
            // Clears the thread's interrupt flag
            if (Thread.interrupted()) {
                DevLog.e(TAG, " Thread interuppted. Should not happen here!!!");
            }
            // Disconnects theTask from thread object
            mContentTask.finishTask();
        }
    }

    /**
     * Reports only PARTIAL_COMPLETED; COMPLETED or FAILED is set by executeSingle.
     */
    @Override
    public void contentDownloaded() {
        // Called when the content for a single provider has finished downloading
        mContentTask.handleDownloadState(HTTP_STATE_PARTIAL_COMPLETED);
    }
}

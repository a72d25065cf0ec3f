package com.draratro.sel.espresso.io.contentDownloadManager;

import android.os.Bundle;

import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.common.Types;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;

import java.io.IOException;

/**
 * Runnable downloading the data of a TopPicks Content,
 * optionally restricted to the providers needing a refresh.
 *
 */

public class TopPicksContentDownloaderRunnable extends ContentDownloaderRunnable {

    private final static String TAG = TopPicksContentDownloaderRunnable.class.getSimpleName();

    /**
     * The Constructor to the Content Download Runnable class
     *
     * @param task ContentTask executing asynchronous Content methods
     *
     */

    public TopPicksContentDownloaderRunnable(ContentTask task) {
        super(task);
    }

    private void executeSingle(boolean forceRefresh) {
        mContentTask.setDownloadThread(Thread.currentThread());

        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Stays STATUS_ERROR if getData() throws IOException, which then also skips the trends
        // refresh below.
        int resultCode = Types.STATUS_ERROR;

        try {
            // Every refresh of a tab runs on the tab's one content, whose getData keeps the items it
            // saved for publishTrendsTable: a second refresh of the tab waits until this one has
            // published, or its getData would run in between and this publish would drop its items.
            synchronized (mContentTask.getCurrentContent()) {
                try {
                    // Passes this runnable as the observer, so each piece downloaded produces an
                    // incremental state before the final one.
                    resultCode = mContentTask.getCurrentContent().getData(mContentTask.getCurrentContext(), this, forceRefresh);

                    // Checks to see if the thread has been interrupted.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                } catch (IOException e) {
                }

                if (resultCode == Types.STATUS_OK) {
                    if (mContentTask.getCurrentContent().refreshTrendsTable() == Types.STATUS_OK) {
                        mContentTask.getCurrentContent().getContentHandlerId();
                        mContentTask.getCurrentContent().publishTrendsTable(mContentTask.getCurrentContext());
                    }
                }

                // The final state is reported here, once the trends table is refreshed and
                // published. It depends only on whether any trends items exist for this handler id.
                if (ProcessorDbHelper.getInstance().countTrendsItems(mContentTask.getCurrentContent().getContentHandlerId()) == 0) {
                    mContentTask.handleDownloadState(ContentDownloaderRunnable.HTTP_STATE_FAILED);
                } else {
                    mContentTask.handleDownloadState(ContentDownloaderRunnable.HTTP_STATE_COMPLETED);
                }
            }

        } catch (InterruptedException e) {
        } finally {

            // Once the run is complete, clear the task's thread
            mContentTask.setDownloadThread(null);

            // Clears the thread's interrupt flag
            Thread.interrupted();
            // The listener is notified before the task goes back to the handler, on both the
            // normal path and the interrupted path.
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadFinished();
                mContentTask.finishTask();
            } else {
                //Returns the task back to the handler
                mContentTask.finishTask();
            }
        }
    }

    /**
     * Implementation of the Runnable's run() method
     * Retrieves the current Content instance, sets its provider filters
     * and downloads its data
     */
    @Override
    public void run() {
        Content content = mContentTask.getCurrentContent();

        Bundle customData = null;

        // For example, two providers become a two-element "providers" array of their value()
        // strings, in list order. A null or empty list leaves customData null.
        if (null != mProvidersRefreshNeeded && mProvidersRefreshNeeded.size() > 0) {
            customData = new Bundle();
            String[] providers = new String[mProvidersRefreshNeeded.size()];
            int index = 0;
            for (FeatureConfiguration.Service.Provider provider : mProvidersRefreshNeeded) {
                providers[index++] = provider.value();
            }
            customData.putStringArray("providers", providers);
        }
        // Called on every run, with null custom data when no providers are listed.
        content.setFilters(null, null, customData);

        executeSingle(mIsForceRefresh);
    }
}

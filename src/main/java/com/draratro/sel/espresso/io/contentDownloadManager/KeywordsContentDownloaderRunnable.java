package com.draratro.sel.espresso.io.contentDownloadManager;

import com.draratro.sel.espresso.common.Types;
import com.draratro.sel.espresso.io.ProcessorDbHelper;

import java.io.IOException;

/**
 * Runnable downloading the data of a keywords Content
 * and refreshing and publishing its trends table.
 *
 */

public class KeywordsContentDownloaderRunnable extends ContentDownloaderRunnable {
    
    private final static String TAG = KeywordsContentDownloaderRunnable.class.getSimpleName();
    
    /**
     * The Constructor to the Content Download Runnable class 
     * 
     * @param task ContentTask executing asynchronous Content methods
     * 
     */

    public KeywordsContentDownloaderRunnable(ContentTask task) {
        super(task);
    }
    
    /**
     * Implementation of the Runnable's run() method
     * Retrieves the current Content instance and calls its
     *  getData() method
     */
    @Override
    public void run() {

        // Recorded first so getCurrentThread() returns this thread for the whole download. The
        // finally block clears it again.
        mContentTask.setDownloadThread(Thread.currentThread());

        android.os.Process
        .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        try {
            try {

            // Passes no observer and no forced refresh. The trends table is refreshed and
            // published only when both steps return STATUS_OK.
            if(mContentTask.getCurrentContent().getData(mContentTask.getCurrentContext(), null,false) == Types.STATUS_OK) {
                if(mContentTask.getCurrentContent().refreshTrendsTable() == Types.STATUS_OK) {
                    mContentTask.getCurrentContent().getContentHandlerId();
                    mContentTask.getCurrentContent().publishTrendsTable(mContentTask.getCurrentContext());
                }
            }

        // Checks to see if the thread has been interrupted.
            if(Thread.interrupted()) {
                // Skips the state report below. The finally block still clears the thread and
                // finishes the task.
                throw new InterruptedException();
            }
        } catch (IOException e) {}
            
            // Success depends only on whether any trends items exist for this handler id, not on
            // the return codes above. An IOException still falls through to this check.
            if(ProcessorDbHelper.getInstance().countTrendsItems(mContentTask.getCurrentContent().getContentHandlerId()) == 0) {
                mContentTask.handleDownloadState(ContentDownloaderRunnable.HTTP_STATE_FAILED);
            }
            else {
                mContentTask.handleDownloadState(ContentDownloaderRunnable.HTTP_STATE_COMPLETED);
            }
        } catch (InterruptedException e) {
        } finally { 
            
            // Once the run is complete, clear the task's thread
            mContentTask.setDownloadThread(null);

            // Clears the thread's interrupt flag
            Thread.interrupted();
            
            //Returns the task back to the handler
            mContentTask.finishTask();
       } 
    }
}

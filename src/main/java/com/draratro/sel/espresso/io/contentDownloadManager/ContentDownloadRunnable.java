/*
 * Runs one content download on a worker thread. The task supplies the content and context, and
 * this thread registers itself with the task before fetching data. It may then start trending
 * analysis, and it reports completed or failed from the count of trend items stored for the
 * content. The finally block always unregisters the thread and calls finishTask, whether the run
 * succeeded, hit an IOException or was interrupted.
 */
package com.draratro.sel.espresso.io.contentDownloadManager;

import android.content.Context;

import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.tvsideview.common.util.DevLog;

import java.io.IOException;

class ContentDownloadRunnable implements Runnable {

	private final static String TAG = ContentDownloadRunnable.class.getSimpleName();

	final TaskRunnableDownloadMethods mContentTask;

    static final int HTTP_STATE_STARTED = 0;

	static final int HTTP_STATE_COMPLETED = 1;

	static final int HTTP_STATE_PARTIAL_COMPLETED = 2;

	static final int HTTP_STATE_FAILED = -1;

	interface TaskRunnableDownloadMethods {
		Content getCurrentContent();

		Context getCurrentContext();

		void setDownloadThread(Thread aThread);

		void handleDownloadState(int state);

		void finishTask();
	}

	ContentDownloadRunnable(TaskRunnableDownloadMethods contentTask) {
	    DevLog.d(TAG, "ContentDownloadRunnable()");
		mContentTask = contentTask;
	}

	@Override
	public void run() {
	    DevLog.d(TAG, "run()");
	    mContentTask.setDownloadThread(Thread.currentThread());

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try {
			try {
				// Passes no observer and false; a returned status of 0 counts as a successful
				// fetch.
				int dataFetchStatus = mContentTask.getCurrentContent().getData(mContentTask.getCurrentContext(), null, false);

				// Because of short-circuiting, refreshTrendsTable is consulted only after a fetch
				// that returned 0, and analysis starts only when it also returns 0.
				if(dataFetchStatus == 0 && mContentTask.getCurrentContent().refreshTrendsTable() == 0) {
					DevLog.i(TAG, "Starting Trending Analysis... " + mContentTask.getCurrentContent().getContentHandlerId());
					mContentTask.getCurrentContent().startTrendingAnalysis(mContentTask.getCurrentContext());
				}

				// interrupted() clears the flag, and the throw skips the state report below.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
			} catch (IOException e) {
			    DevLog.stackTrace(e);
			}

			// Check if there are some results for the query
			// If we have any result set the State completed flag.
			int trendingItemsCount = ProcessorDbHelper.getInstance().countTrendsItems(mContentTask.getCurrentContent().getContentHandlerId());

			// The outcome comes from the database, not the fetch: after an IOException, previously
			// stored items still give COMPLETED, while a fetch that stores zero items gives
			// FAILED.
			if(trendingItemsCount == 0) {
				mContentTask.handleDownloadState(HTTP_STATE_FAILED);
			} else {
				mContentTask.handleDownloadState(HTTP_STATE_COMPLETED);
			}
		} catch (InterruptedException e1) {
			// Interrupted: just clean up below
		} finally {
			// Sets the Thread that this instance is running on to null
			mContentTask.setDownloadThread(null);
			// Clears the thread's interrupt flag
			if (Thread.interrupted()) {
			    // Reaching here means an interrupt arrived after the earlier check; the call above
			    // has already cleared it, so the thread does not carry it into its next task.
			    DevLog.e(TAG, " Thread interuppted. Should not happen here!!!");
			}
			// Disconnects theTask from thread object
			mContentTask.finishTask();
		}
	}
}

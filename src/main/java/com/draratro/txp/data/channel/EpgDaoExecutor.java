/*
 * Provides one lazily created, process-wide executor whose single worker thread runs submitted
 * tasks one at a time, in FIFO order, from an unbounded queue.
 */
package com.draratro.txp.data.channel;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EpgDaoExecutor {
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized EpgDaoExecutor getInstance() {
		if(sEpgExecutor == null) {
			sEpgExecutor = new EpgDaoExecutor();
		}
		return sEpgExecutor;
	}
	
	/**
	 * Drops queued tasks only; a task already running keeps going.
	 */
	public void cancelAll() {
		if(mNetworkExecutor == null) {
			return;
		}
		mNetworkExecutor.getQueue().clear();
	}

	public void execute(Runnable command) {
		// Submissions after shutdown are silently dropped instead of being rejected.
		if(mNetworkExecutor.isShutdown()) {
			return;
		}
		mNetworkExecutor.execute(command);
	}

	private EpgDaoExecutor() {
		mNetworkExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>());
	}
	
    private static EpgDaoExecutor sEpgExecutor;
	private ThreadPoolExecutor mNetworkExecutor;
}

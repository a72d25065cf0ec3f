/*
 * Runs tasks on one shared cached thread pool whose threads are named CommonCachedThreadPool_1, _2
 * and so on. submit hands out ids from 1 upward and returns -1 when the pool rejects the task, for
 * example after shutdown.
 */
package util.threads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {

	public static final String TAG = "a";

	public static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

	public final ExecutorService executor;

	public final AtomicInteger sequence = new AtomicInteger(1);

	public int threadCounter = 1;

	public ThreadPoolManager() {
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(@NonNull Runnable r) {
				return new Thread(r, "CommonCachedThreadPool_" + nextThreadId());
			}
		});
	}

	public static ThreadPoolManager getInstance() {
		return INSTANCE;
	}

	public int submit(@NonNull IdTask task) {
		try {
			executor.execute(task);
			// The id is set after execute, so a task that starts at once can still read its
			// previous id. A rejected task gets no id and does not use up a sequence number.
			int nextSequence = sequence.getAndIncrement();
			task.setId(nextSequence);
			return nextSequence;
		} catch (RejectedExecutionException e) {

		}

		return -1;
	}

	private synchronized int nextThreadId() {
		return threadCounter++;
	}

	public void shutdown() {
		// Interrupts running tasks; afterwards submit returns -1 and submitRunnable returns null.
		executor.shutdownNow();
	}

	/**
	 * 登録したのは、Runnableであり、IdTaskではない。
	 * 実行が拒否された場合、nullを返す。
	 * @param task 実行したい処理クラス
	 *
	 * @return future
	 */
	@Nullable
	public Future<?> submitRunnable(@NonNull Runnable task) {
		try {
			return executor.submit(task);
		} catch (RejectedExecutionException e) {
			return null;
		}
	}
}

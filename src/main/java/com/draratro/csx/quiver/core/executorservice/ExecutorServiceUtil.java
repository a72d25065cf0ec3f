package com.draratro.csx.quiver.core.executorservice;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool the quiver libraries run their network work on.
 */
public final class ExecutorServiceUtil {

    private static final ExecutorService sDefaultThreadPool = Executors.newCachedThreadPool();

    private ExecutorServiceUtil() {
    }

    public static ExecutorService getDefaultThreadPool() {
        return sDefaultThreadPool;
    }

    /**
     * A pool of its own for one caller, feeding from the given queue; idle threads end after a
     * minute.
     */
    public static ExecutorService getDefaultThreadPool(BlockingQueue<Runnable> workQueue) {
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS, workQueue);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}

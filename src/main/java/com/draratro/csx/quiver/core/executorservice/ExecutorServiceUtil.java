package com.draratro.csx.quiver.core.executorservice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
}

package com.draratro.csx.quiver.analytics.internal;

import java.util.concurrent.Callable;

/**
 * A unit of work run on an {@link AnalyticsTaskQueue}.
 */
public interface AnalyticsTask extends Callable<Void> {

    /**
     * Asks the task to stop; returns false when it cannot be cancelled.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}

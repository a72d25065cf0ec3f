package com.draratro.scalar.devicefinder;

/**
 * Interface for delayed executions.
 * 
 */
public interface DelayedExecutor {

    /**
     * Reserve to execute the Runnable in a specified time.
     * 
     * @param task Runnable to execute
     * @param delayMilliSec Scheduling time to execute in millisecond.
     */
    void reserve(Runnable task, long delayMilliSec);

    /**
     * Cancel a scheduled Runnable.<br>
     * 
     * @param task Runnable to cancel
     */
    void cancel(Runnable task);
}

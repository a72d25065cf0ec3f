/*
 * Contract for cancelling a task and querying its cancelled and finished state.
 */
package com.draratro.tvsideview.common.util;

public interface Cancellable {
    boolean cancel(boolean mayInterruptIfRunning);
    boolean isCancelled();
    boolean isDone();
}

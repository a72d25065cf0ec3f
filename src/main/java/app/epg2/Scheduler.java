package app.epg2;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the grid's drawing off the UI thread, on one worker thread that lives from start() to
 * stop(). Tasks handed in before start() or after stop() are dropped: there is no surface to draw
 * on then.
 */
final class Scheduler {

    private ExecutorService executor;

    /**
     * Tasks queued through schedule() and not yet run. A task already waiting is not queued twice,
     * so a burst of redraw requests (drags, flings, arriving programs) costs one frame.
     */
    private final Set<Runnable> pending = Collections.newSetFromMap(new ConcurrentHashMap<Runnable, Boolean>());

    synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Does not wait for a running task: the surface callbacks call this while holding the lock a
     * draw takes.
     */
    synchronized void stop() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        pending.clear();
    }

    /**
     * Queues the task to run once, after those queued before it.
     */
    synchronized void execute(final Runnable task) {
        if (executor == null) {
            return;
        }
        executor.execute(task);
    }

    /**
     * Queues the task unless it is already waiting to run.
     */
    synchronized void schedule(final Runnable task) {
        if (executor == null || !pending.add(task)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pending.remove(task);
                task.run();
            }
        });
    }
}

/*
 * Process-wide singleton that controls the lifecycle of the analytics library and guards every
 * public operation. start(Context) builds one AnalyticsContext holding a connection pool, config
 * keeper, database log store, tracker task queue, delayed dispatcher queue, per-tag dispatcher
 * queue map and availability cache map, and each tracker, dispatcher and delete task gets that
 * shared context. Every tagged operation first rejects a terminated instance, then a tag failing
 * validateTag, and only then delegates to the context. Trackers and dispatchers are handed out
 * only for tags marked available, and optIn and optOut set that mark. terminate() invalidates the
 * context, shuts the queues down and drops it, after which start may build a fresh one.
 */
package com.draratro.csx.quiver.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.analytics.exception.AnalyticsException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalArgumentException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalStateException;
import com.draratro.csx.quiver.analytics.internal.AnalyticsAvailabilityCacheMap;
import com.draratro.csx.quiver.analytics.internal.AnalyticsConfigKeeper;
import com.draratro.csx.quiver.analytics.internal.AnalyticsContext;
import com.draratro.csx.quiver.analytics.internal.AnalyticsDeleteLogsForTagTask;
import com.draratro.csx.quiver.analytics.internal.AnalyticsDispatcherDelayedQueue;
import com.draratro.csx.quiver.analytics.internal.AnalyticsDispatcherQueueMap;
import com.draratro.csx.quiver.analytics.internal.AnalyticsTaskQueue;
import com.draratro.csx.quiver.analytics.internal.TaggedAnalyticsDispatcher;
import com.draratro.csx.quiver.analytics.internal.TaggedAnalyticsTracker;
import com.draratro.csx.quiver.analytics.internal.content.EvictingDatabaseLogStore;
import com.draratro.csx.quiver.core.common.CoreVersion;

import okhttp3.ConnectionPool;

public class Analytics {

    /**
     * Logger tag passed with every message this class writes through AnalyticsLogger.
     */
    private static final String TAG = "Analytics";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share the same lifecycle state.
     */
    private static final Analytics INSTANCE = new Analytics();

    /**
     * Null before the first start and after terminate; methods read it only after confirming
     * mTerminated is false, while holding this object's lock.
     */
    private AnalyticsContext mAnalyticsContext;

    /**
     * Starts true so that every guarded operation throws AnalyticsIllegalStateException until
     * start is called.
     */
    private boolean mTerminated = true;

    @NonNull
    private String getDefaultTag(){
        // Tag used by every no-argument overload and handed to the config keeper and availability
        // map as their default; it passes validateTag, so optIn() behaves exactly like
        // optIn("Unknown").
        return "Unknown";
    }

    /**
     * Private Constructor!
     */
    private Analytics() {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }

    private boolean validateTag(@Nullable String tag) {
        // Accepts one or more ASCII letters, digits, hyphens, underscores or dots across the whole
        // string; null and empty fail. For example, "app-1.v2_x" passes, while "my tag" fails on
        // the space.
        return tag != null && tag.matches("^[-0-9a-zA-Z_.]+$");
    }

    /**
     * Synchronized like the state-changing methods, so a caller sees the flag as last set by start
     * or terminate.
     */
    public synchronized boolean isTerminated() {
        return mTerminated;
    }

    public synchronized void setConfig(@NonNull AnalyticsConfig config) {
        // The terminated check comes first, so a null config on a terminated instance is reported
        // as a state error, not an argument error.
        if (mTerminated) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to set config on terminated Analytics.");
            throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
        } else if (config == null) {
            AnalyticsLogger.getInstance().e(TAG, "setConfig() called with null config.");
            throw new AnalyticsIllegalArgumentException("Cannot update with null configuration.");
        }
        mAnalyticsContext.getConfigKeeper().setConfig(config);
    }

    /**
     * @param context Application context.
     */
    public synchronized void start(@NonNull Context context) {
        // Only a terminated instance may start; a second start without a terminate in between is
        // rejected before the context argument is even checked.
        if (!mTerminated) {
            AnalyticsLogger.getInstance().e(TAG, "Repetitive initialization attempted.");
            throw new AnalyticsIllegalStateException("Already initialized. start(Context) can be called only once.");
        }
        if (context == null) {
            AnalyticsLogger.getInstance().e(TAG, "context passed on during initialization is null.");
            throw new AnalyticsIllegalArgumentException("Application's context cannot be null.");
        }
        mTerminated = false;

        // The log store is built from the application context rather than the passed one, so it
        // holds the process-wide context instead of a shorter-lived one such as an Activity.
        Context applicationContext = context.getApplicationContext();
        // Every component is created new on each start; none is reused from an earlier run.
        mAnalyticsContext = new AnalyticsContext()
                .setHttpConnectionPool(new ConnectionPool())
                .setConfigKeeper(new AnalyticsConfigKeeper(getDefaultTag()))
                .setLogStore(new EvictingDatabaseLogStore(applicationContext))
                .setTrackerQueue(new AnalyticsTaskQueue())
                .setDispatcherDelayedQueue(new AnalyticsDispatcherDelayedQueue())
                .setDispatcherQueueMap(new AnalyticsDispatcherQueueMap())
                .setAvailabilityCacheMap(new AnalyticsAvailabilityCacheMap(getDefaultTag()));

        AnalyticsLogger.getInstance().i(TAG, "Analytics started.");
        AnalyticsLogger.getInstance().i(TAG, "Analytics version (%s), Core version (%s).", AnalyticsVersion.asString(), CoreVersion.asString());
    }

    public synchronized void terminate() {
        // Termination is allowed only while started; a second terminate in a row throws.
        if (mTerminated) {
            AnalyticsLogger.getInstance().e(TAG, "Repetitive termination attempted.");
            throw new AnalyticsIllegalStateException("Already terminated. terminate() can be called only once.");
        }
        mTerminated = true;

        // The context is invalidated before any queue is stopped, and the queues are then shut
        // down in a fixed order: the delayed dispatcher queue, then each tag's dispatcher queue,
        // then the tracker queue.
        mAnalyticsContext.invalidate();

        AnalyticsLogger.getInstance().v(TAG, "Shutting down the delayed dispatchers' queue.");
        mAnalyticsContext.getDispatcherDelayedQueue().gracefulShutdown();
        AnalyticsLogger.getInstance().v(TAG, "Delayed dispatchers' queue terminated.");

        AnalyticsLogger.getInstance().v(TAG, "Shutting down dispatchers' queues for all the tags.");
        mAnalyticsContext.getDispatcherQueueMap().gracefulShutdownAll();
        AnalyticsLogger.getInstance().v(TAG, "All dispatchers' queue terminated.");

        AnalyticsLogger.getInstance().v(TAG, "Shutting down the trackers' queue.");
        mAnalyticsContext.getTrackerQueue().gracefulShutdown();
        AnalyticsLogger.getInstance().v(TAG, "Trackers' queue terminated.");

        // Clearing the reference lets a later start build a completely new context.
        mAnalyticsContext = null;

        AnalyticsLogger.getInstance().i(TAG, "Analytics terminated.");
    }

    @NonNull
    public synchronized AnalyticsConfig currentConfig() {
        if (mTerminated) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to get current config on terminated Analytics.");
            throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
        }
        // Without a tag, the config keeper's own default config is returned and no tag validation
        // takes place.
        return mAnalyticsContext.getConfigKeeper().currentConfig();
    }

    @NonNull
    public synchronized AnalyticsConfig currentConfig(@NonNull String tag) {
        if (mTerminated) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to get current config on terminated Analytics.");
            throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
        } else if (!validateTag(tag)) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to get current config for invalid tag: [%s].", tag);
            throw new AnalyticsIllegalArgumentException("Invalid tag. Must match, ^[-0-9a-zA-Z_.]+$");
        }

        return mAnalyticsContext.getConfigKeeper().currentConfig(tag);
    }

    public synchronized boolean isOptedIn() {
        if (mTerminated) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to get availability on terminated Analytics.");
            throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
        }
        // Answers for the default tag through the map's dedicated default-tag method rather than
        // isAvailableForTag.
        return mAnalyticsContext.getAvailabilityCacheMap().isAvailableForDefaultTag();
    }

    public synchronized boolean isOptedIn(@NonNull String tag) {
        if (mTerminated) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to get availability on terminated Analytics.");
            throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
        } else if (!validateTag(tag)) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to get availability for invalid tag: [%s].", tag);
            throw new AnalyticsIllegalArgumentException("Invalid tag. Must match, ^[-0-9a-zA-Z_.]+$");
        }

        return mAnalyticsContext.getAvailabilityCacheMap().isAvailableForTag(tag);
    }

    /**
     * Like the other no-argument overloads, this is not synchronized itself; locking, the state
     * check and the tag check all happen in the String overload.
     */
    public void optIn() {
        optIn(getDefaultTag());
    }

    public synchronized void optIn(@NonNull String tag) {
        if (mTerminated) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to opt in on terminated Analytics.");
            throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
        } else if (!validateTag(tag)) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to opt in for invalid tag: [%s].", tag);
            throw new AnalyticsIllegalArgumentException("Invalid tag. Must match, ^[-0-9a-zA-Z_.]+$");
        }

        // Marking the tag available is what lets tracker(tag) and dispatcher(tag) succeed for it
        // afterwards.
        mAnalyticsContext.getAvailabilityCacheMap().put(tag, true);

        AnalyticsLogger.getInstance().i(TAG, "Analytics opted in for tag, [%s].", tag);
    }

    public void optOut() {
        optOut(getDefaultTag());
    }

    public synchronized void optOut(@NonNull String tag) {
        if (mTerminated) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to opt out on terminated Analytics.");
            throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
        } else if (!validateTag(tag)) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to opt out for invalid tag: [%s].", tag);
            throw new AnalyticsIllegalArgumentException("Invalid tag. Must match, ^[-0-9a-zA-Z_.]+$");
        }

        // A delete task for the tag is queued on the tracker queue and not waited on, so optOut
        // returns before the deletion runs; purge, by contrast, blocks on the same kind of task.
        mAnalyticsContext.getTrackerQueue().enqueue(new AnalyticsDeleteLogsForTagTask(mAnalyticsContext, tag));

        // The tag is marked unavailable right after queuing, so from now on tracker(tag) and
        // dispatcher(tag) throw until optIn(tag) is called.
        mAnalyticsContext.getAvailabilityCacheMap().put(tag, false);

        AnalyticsLogger.getInstance().i(TAG, "Analytics opted out for tag, [%s].", tag);
    }

    public boolean purge() {
        return purge(getDefaultTag());
    }

    /**
     * Unlike optOut, purge leaves the opt-in state alone and returns true only after the delete
     * task for the tag has finished; it returns false if the wait is interrupted or the task
     * fails.
     */
    public synchronized boolean purge(@NonNull String tag) {
        if (mTerminated) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to purge on terminated Analytics.");
            throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
        } else if (!validateTag(tag)) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to purge for invalid tag: [%s].", tag);
            throw new AnalyticsIllegalArgumentException("Invalid tag. Must match, ^[-0-9a-zA-Z_.]+$");
        }

        try {
            // get() blocks the calling thread while it still holds this object's lock, so every
            // other synchronized call on the singleton waits until the deletion completes.
            mAnalyticsContext.getTrackerQueue().enqueue(new AnalyticsDeleteLogsForTagTask(mAnalyticsContext, tag)).get();
        } catch (InterruptedException e) {
            AnalyticsLogger.getInstance().w(TAG, "Thread got interrupted while waiting for purge to complete.");
            AnalyticsLogger.getInstance().v(TAG, "Thread got interrupted while waiting for purge to complete. Error: %s", e.toString());
            // Restores the interrupt status, which is cleared when InterruptedException is thrown,
            // so code further up the stack can still see the interruption.
            Thread.currentThread().interrupt();
            return false;
        } catch (Exception e) {
            // When the wrapped cause is an AnalyticsException, the outer exception's message is
            // logged; otherwise its full toString, including the class name, is logged.
            String message = e.getCause() instanceof AnalyticsException ? e.getMessage() : e.toString();
            AnalyticsLogger.getInstance().w(TAG, "Failed to purge logs for default tag: [%s].", getDefaultTag());
            AnalyticsLogger.getInstance().v(TAG, "Failed to purge logs for default tag: [%s]. Error: %s", getDefaultTag(), message);
            return false;
        }

        AnalyticsLogger.getInstance().i(TAG, "All analytics data purged for tag: [%s].", tag);
        return true;
    }

    @NonNull
    public AnalyticsTracker tracker() {
        return tracker(getDefaultTag());
    }

    @NonNull
    public synchronized AnalyticsTracker tracker(@NonNull String tag) {
        if (mTerminated) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to get tracker instance on terminated Analytics.");
            throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
        } else if (!validateTag(tag)) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to get tracker instance with invalid tag: [%s].", tag);
            throw new AnalyticsIllegalArgumentException("Invalid tag. Must match, ^[-0-9a-zA-Z_.]+$");
        } else if (!mAnalyticsContext.getAvailabilityCacheMap().isAvailableForTag(tag)) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to get tracker instance on opted-out Analytics.");
            throw new AnalyticsIllegalStateException("Analytics opted-out. Call optIn()/optIn(String) first.");
        }

        return new TaggedAnalyticsTracker(mAnalyticsContext, tag);
    }

    @NonNull
    public AnalyticsDispatcher dispatcher() {
        return dispatcher(getDefaultTag());
    }

    @NonNull
    public synchronized AnalyticsDispatcher dispatcher(@NonNull String tag) {
        if (mTerminated) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to get dispatcher instance on terminated Analytics.");
            throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
        } else if (!validateTag(tag)) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to get dispatcher instance with invalid tag: [%s].", tag);
            throw new AnalyticsIllegalArgumentException("Invalid tag. Must match, ^[-0-9a-zA-Z_.]+$");
        } else if (!mAnalyticsContext.getAvailabilityCacheMap().isAvailableForTag(tag)) {
            AnalyticsLogger.getInstance().e(TAG, "Trying to get tracker instance on opted-out Analytics.");
            throw new AnalyticsIllegalStateException("Analytics opted-out. Call optIn()/optIn(String) first.");
        }

        return new TaggedAnalyticsDispatcher(mAnalyticsContext, tag);
    }
}

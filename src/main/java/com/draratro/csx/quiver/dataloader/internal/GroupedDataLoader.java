/*
 * Puts one group's GroupedLoader behind the DataLoader interface and drives its lifecycle:
 * initialize() creates the loader from the shared GroupedLoaderContext, and terminate() cancels
 * its tasks, shuts down the thread pool, clears the context's resources and drops the loader.
 * Every public method is synchronized on the instance, so lifecycle changes never interleave with
 * requests. A download validates its arguments, builds a LoaderResourceUrl from the request, gets
 * a task factory from the loader, starts a task of the chosen type and returns a DataLoaderFuture
 * over it. Loader-layer exceptions are rethrown as DataLoader exceptions. Except getGroup,
 * initialize, isTerminated and terminate, each public method throws
 * DataLoaderIllegalStateException while no loader exists.
 */
package com.draratro.csx.quiver.dataloader.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.CoreVersion;
import com.draratro.csx.quiver.dataloader.DataLoader;
import com.draratro.csx.quiver.dataloader.DataLoaderConfig;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.DataLoaderRequest;
import com.draratro.csx.quiver.dataloader.DataLoaderRequestCallback;
import com.draratro.csx.quiver.dataloader.DataLoaderResult;
import com.draratro.csx.quiver.dataloader.DataLoaderVersion;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalStateException;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResourceUrl;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTask;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskFactory;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskType;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalStateException;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.GroupedLoader;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.GroupedLoaderContext;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;

/**
 * DataLoaderの実体。
 */
public class GroupedDataLoader implements DataLoader {

    private static final String TAG = GroupedDataLoader.class.getSimpleName();

    /**
     * The only lifecycle flag: null before initialize() and after terminate(), non-null in
     * between. isTerminated() reads exactly this.
     */
    @Nullable
    private GroupedLoader mGroupedLoader;

    /**
     * Outlives each loader: terminate() clears the resources it holds through its setters, and the
     * next initialize() hands the same context to a new GroupedLoader.
     */
    private final GroupedLoaderContext mLoaderContext;

    /**
     * Creates no loader, so a new instance reports isTerminated() as true until initialize()
     * succeeds.
     */
    public GroupedDataLoader(@NonNull final GroupedLoaderContext loaderContext) {
        DataLoaderLogger.getInstance().d(TAG, "DataLoader created.");
        mLoaderContext = loaderContext;
    }

    @Override
    @NonNull
    public synchronized Future<DataLoaderResult> download(@NonNull final DataLoaderRequest request) {

        // The state check runs before argument checks, so a terminated loader reports a state
        // error even when the request is null.
        if (mGroupedLoader == null) {
            DataLoaderLogger.getInstance().e(TAG, "Trying to download on terminated DataLoader[%s].",
                    mLoaderContext.getGroup());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        checkDownloadArgs(request);
        // A null callback builds a transceiver with no user callback; the caller learns the
        // outcome only through the returned Future.
        return executeDownload(request, LoaderTaskType.DOWNLOAD_DATA, null);
    }

    @Override
    @NonNull
    public synchronized Future<DataLoaderResult> download(@NonNull final DataLoaderRequest request,
            @NonNull final DataLoaderRequestCallback callback) {

        if (mGroupedLoader == null) {
            DataLoaderLogger.getInstance().e(TAG, "Trying to download on terminated DataLoader[%s].",
                    mLoaderContext.getGroup());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        // Checks the request before the callback, so a call with both null reports the request.
        checkDownloadArgs(request, callback);
        return executeDownload(request, LoaderTaskType.DOWNLOAD_DATA, callback);
    }

    @Override
    @NonNull
    public synchronized Future<DataLoaderResult> downloadMetadata(@NonNull final DataLoaderRequest request) {

        if (mGroupedLoader == null) {
            DataLoaderLogger.getInstance().e(TAG, "Trying to downloadMetadata on terminated DataLoader[%s].",
                    mLoaderContext.getGroup());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        checkDownloadArgs(request);
        // Same path as download(), differing only in the task type handed to the factory.
        return executeDownload(request, LoaderTaskType.DOWNLOAD_METADATA, null);
    }

    @Override
    @NonNull
    public synchronized Future<DataLoaderResult> downloadMetadata(@NonNull final DataLoaderRequest request,
            @NonNull final DataLoaderRequestCallback callback) {

        if (mGroupedLoader == null) {
            DataLoaderLogger.getInstance().e(TAG, "Trying to downloadMetadata on terminated DataLoader[%s].",
                    mLoaderContext.getGroup());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        checkDownloadArgs(request, callback);
        return executeDownload(request, LoaderTaskType.DOWNLOAD_METADATA, callback);
    }

    @Override
    public synchronized boolean cancelAll(final boolean interruptThread) {
        DataLoaderLogger.getInstance().d(TAG, "Cancel all downloads. wait=%b", interruptThread);

        if (mGroupedLoader == null) {
            DataLoaderLogger.getInstance().e(TAG, "Trying to cancel all on terminated DataLoader[%s].",
                    mLoaderContext.getGroup());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        // A false result is logged as a warning and returned, never thrown.
        boolean result = mGroupedLoader.cancelAllTasks(interruptThread);
        if (!result) {
            DataLoaderLogger.getInstance().w(TAG, "Failed to cancel all downloads.");
        }
        return result;
    }

    @Override
    @NonNull
    public synchronized DataLoaderConfig currentConfig() {

        if (mGroupedLoader == null) {
            DataLoaderLogger.getInstance().e(TAG, "Trying to get current config on terminated DataLoader[%s].",
                    mLoaderContext.getGroup());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        // Builds a new wrapper on each call around whatever LoaderConfig the loader reports;
        // setters on the wrapper write into that object.
        return new GroupedDataLoaderConfig(mGroupedLoader.currentConfig());
    }

    @Override
    @NonNull
    public synchronized String getGroup() {
        return mLoaderContext.getGroup();
    }

    @Override
    public synchronized boolean initialize(@NonNull final Context context) {

        // A repeated call returns false and keeps the running loader; the context argument is not
        // examined in this case, so even null returns false here.
        if (mGroupedLoader != null) {
            DataLoaderLogger.getInstance().w(TAG, "Repetitive initialization attempted for group[%s]. Ignored.",
                    mLoaderContext.getGroup());
            return false;
        }
        if (context == null) {
            DataLoaderLogger.getInstance().e(TAG, "initialize() called with null context.");
            throw new DataLoaderIllegalArgumentException("Context argument is null.");
        }
        // Passes the application-wide context, not the caller's one, to the new loader.
        mGroupedLoader = new GroupedLoader(mLoaderContext, context.getApplicationContext());

        DataLoaderLogger.getInstance().i(TAG, "DataLoader[%s] initialized.", mLoaderContext.getGroup());
        DataLoaderLogger.getInstance().i(TAG, "DataLoader version (%s), Core version (%s).",
                DataLoaderVersion.asString(), CoreVersion.asString());

        return true;
    }

    @Override
    public synchronized boolean isTerminated() {
        return mGroupedLoader == null;
    }

    @Override
    public synchronized boolean purgeAll() {
        DataLoaderLogger.getInstance().d(TAG, "Purge all data.");

        if (mGroupedLoader == null) {
            DataLoaderLogger.getInstance().e(TAG, "Trying to purge all on terminated DataLoader[%s].",
                    mLoaderContext.getGroup());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        boolean result = mGroupedLoader.purgeAll();
        if (!result) {
            DataLoaderLogger.getInstance().w(TAG, "Failed to purge all data.");
        }
        return result;
    }

    @Override
    public synchronized void setConfig(@NonNull final DataLoaderConfig config) {

        if (mGroupedLoader == null) {
            DataLoaderLogger.getInstance().e(TAG, "Trying to set config on terminated DataLoader[%s].",
                    mLoaderContext.getGroup());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        // The terminated check runs first, so a terminated loader reports a state error even for a
        // null config.
        if (config == null) {
            DataLoaderLogger.getInstance().e(TAG, "setConfig() called with null config.");
            throw new DataLoaderIllegalArgumentException("Cannot update with null configuration.");
        }
        // Only the wrapped LoaderConfig is passed on. Only LoaderIllegalArgumentException is
        // translated; it is kept as the cause.
        LoaderConfig loaderConfig = config.getLoaderConfig();
        try {
            mGroupedLoader.setConfig(loaderConfig);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getInstance().e(TAG, "Failed to set configuration.");
            DataLoaderLogger.getInstance().d(TAG, "Failed to set configuration. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set configuration. Check getCause() for details.",
                    e);
        }
    }

    @Override
    public synchronized boolean terminate() {

        // Unlike the other methods, a repeated terminate() returns false instead of throwing.
        if (mGroupedLoader == null) {
            DataLoaderLogger.getInstance().w(TAG, "Repetitive termination attempted for group[%s]. Ignored.",
                    mLoaderContext.getGroup());
            return false;
        }

        DataLoaderLogger.getInstance().d(TAG, "Starting termination.");

        // Cancels with thread interruption before shutting down the pool, so running tasks are
        // asked to stop first; this result seeds the return value.
        boolean ret = mGroupedLoader.cancelAllTasks(true);
        DataLoaderLogger.getInstance().d(TAG, "Tried cancelAllTasks. result=%b", ret);

        // The pool is null when no thread pool was created since the last initialize().
        if (mLoaderContext.getThreadPool() != null) {
            try {
                mLoaderContext.getThreadPool().shutdown();
                // Waits at most 2000 ms. If tasks are still running after that, the method returns
                // false, yet teardown still continues and the loader ends up terminated.
                if (!mLoaderContext.getThreadPool().awaitTermination(2000L, TimeUnit.MILLISECONDS)) {
                    DataLoaderLogger.getInstance().w(TAG, "Timed out while waiting for terminate to complete.");
                    ret = false;
                }
            } catch (InterruptedException ie) {
                DataLoaderLogger.getInstance().w(TAG, "Thread got interrupted while waiting for terminate to complete.");
                DataLoaderLogger.getInstance().v(TAG,
                        "Thread got interrupted while waiting for terminate to complete. Details: %s", ie.toString());
                // An interrupted wait also yields false without stopping the teardown below.
                ret = false;
            }
        } else {
            DataLoaderLogger.getInstance().v(TAG, "Thread pool was not created in this lifecycle of DataLoader.");
        }
        // Drops the context's references to the cache, connection pool, config keeper, task pool,
        // certificate store and thread pool; the context object itself stays for a later
        // initialize().
        mLoaderContext.setHttpCache(null)
                .setHttpConnectionPool(null)
                .setConfigKeeper(null)
                .setTaskPool(null)
                .setCertificateStore(null)
                .setThreadPool(null);
        // Cleared last and unconditionally, so isTerminated() is true afterwards even when this
        // method returns false.
        mGroupedLoader = null;
        DataLoaderLogger.getInstance().i(TAG, "DataLoader[%s] terminated.", mLoaderContext.getGroup());
        return ret;
    }

    private void checkDownloadArgs(@Nullable final DataLoaderRequest request) {
        if (request == null) {
            DataLoaderLogger.getInstance().e(TAG, "request is null.");
            throw new DataLoaderIllegalArgumentException("request is null.");
        }
    }

    private void checkDownloadArgs(@Nullable final DataLoaderRequest request,
            @Nullable final DataLoaderRequestCallback callback) {

        checkDownloadArgs(request);
        if (callback == null) {
            DataLoaderLogger.getInstance().e(TAG, "callback is null.");
            throw new DataLoaderIllegalArgumentException("callback is null.");
        }
    }

    /**
     * Maps failures by type: state errors to DataLoaderIllegalStateException, argument errors to
     * DataLoaderIllegalArgumentException, any other LoaderException to
     * DataLoaderExecutionException, each keeping the original as its cause. Callers have already
     * confirmed that the loader exists.
     */
    @NonNull
    private Future<DataLoaderResult> executeDownload(@NonNull final DataLoaderRequest request,
            final LoaderTaskType type, @Nullable final DataLoaderRequestCallback callback) {

        try {
            // Builds the factory and task before anything starts, so a rejected URL or type throws
            // before any download begins.
            LoaderTask loaderTask = getTaskFactory(request).task(type);
            Headers customHeaders = request.getCustomHeaders();
            DataLoaderRequestCallbackTransceiver transceiver =
                    new DataLoaderRequestCallbackTransceiver(request, callback);
            // Headers on the request select the execute overload that also takes them.
            if (customHeaders != null) {
                loaderTask.execute(customHeaders, transceiver);
            } else {
                loaderTask.execute(transceiver);
            }

            DataLoaderLogger.getInstance().d(TAG, "Download started. request=%s type=%s", request, type);
            // The Future wraps the running task; no result is waited for here.
            return new DataLoaderFuture(loaderTask);
        } catch (LoaderIllegalStateException e) {
            DataLoaderLogger.getInstance().w(TAG, "Cannot accept download request now.");
            DataLoaderLogger.getInstance().d(TAG, "Cannot accept download request now. Error: %s", e.getMessage());
            throw new DataLoaderIllegalStateException("Cannot accept download request now. Check getCause() for details.", e);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getInstance().w(TAG, "Invalid argument. ");
            DataLoaderLogger.getInstance().d(TAG, "Invalid argument. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Invalid argument. Check getCause() for details.", e);
        } catch (LoaderException e) {
            DataLoaderLogger.getInstance().w(TAG, "Download failed.");
            DataLoaderLogger.getInstance().d(TAG, "Download failed. Error: %s", e.getMessage());
            throw new DataLoaderExecutionException("Download failed. Check getCause() for details.", e);
        }
    }

    @NonNull
    private LoaderTaskFactory getTaskFactory(@NonNull final DataLoaderRequest request) {
        // The base URL is turned into a string, and a platform id is set only when the request
        // carries one.
        LoaderResourceUrl loaderResourceUrl =
                new LoaderResourceUrl(request.getBaseUrl().toString(), request.getDomain(), request.getResourceName());
        if (request.getPlatformId() != null) {
            loaderResourceUrl.setPlatformId(request.getPlatformId());
        }
        // mGroupedLoader is non-null here because every public caller checks it inside the same
        // synchronized call.
        return mGroupedLoader.taskFactory(loaderResourceUrl, request.getCertificateUrl());
    }
}

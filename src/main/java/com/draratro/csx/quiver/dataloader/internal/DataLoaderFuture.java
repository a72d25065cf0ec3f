/*
 * Adapts a LoaderTask to the public Future<DataLoaderResult> contract. Cancellation and status
 * queries go straight to the task. Both get variants wait on the task, translate its exceptions
 * into the library's types and turn the returned LoaderResource into a DataLoaderCommonResult.
 */
package com.draratro.csx.quiver.dataloader.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.dataloader.DataLoaderResult;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResource;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTask;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DataLoaderFuture implements Future<DataLoaderResult> {

    private final LoaderTask mLoaderTask;

    /**
     * Constructs {@code DataLoaderFuture}.
     *
     * @param loaderTask an instance of {@link LoaderTask}.
     */
    public DataLoaderFuture(@NonNull LoaderTask loaderTask) {
        mLoaderTask = loaderTask;
    }

    /**
     * Whether cancellation succeeds and what interruption does are decided by the task alone.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return mLoaderTask.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return mLoaderTask.isCancelled();
    }

    @Override
    public boolean isDone() {
        return mLoaderTask.isDone();
    }

    @Override
    public DataLoaderResult get() throws InterruptedException, ExecutionException {
        LoaderResource resource;
        try {
            resource = mLoaderTask.get();
        } catch (CancellationException e) {
            // A fresh CancellationException is thrown and the original is not attached as its
            // cause.
            throw new CancellationException("Download was cancelled.");
        } catch (IllegalStateException e) {
            // An IllegalStateException from the task is rethrown with a not-started message,
            // keeping the original as cause.
            throw new IllegalStateException("Download has not been started.", e);
        } catch (ExecutionException e) {
            // Only loader failures are rewrapped: the new ExecutionException keeps the message,
            // and its cause becomes a DataLoaderExecutionException holding the LoaderException.
            // Any other cause is rethrown unchanged.
            if (e.getCause() instanceof LoaderException) {
                throw new ExecutionException(
                        e.getMessage(),
                        new DataLoaderExecutionException(
                                "Download failed. Check getCause() for details.", e.getCause()));
            } else {
                throw e;
            }
        }
        return makeResult(resource);
    }

    @Override
    public DataLoaderResult get(long timeout, @NonNull TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        LoaderResource resource;
        try {
            // Same translation as get(); TimeoutException and InterruptedException pass through
            // untouched.
            resource = mLoaderTask.get(timeout, unit);
        } catch (CancellationException e) {
            throw new CancellationException("Download was cancelled.");
        } catch (IllegalStateException e) {
            throw new IllegalStateException("Download has not been started.", e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof LoaderException) {
                throw new ExecutionException(
                        e.getMessage(),
                        new DataLoaderExecutionException(
                                "Download failed. Check getCause() for details.", e.getCause()));
            } else {
                throw e;
            }
        }
        return makeResult(resource);
    }

    @NonNull
    private DataLoaderResult makeResult(@NonNull LoaderResource resource) {
        String path = resource.getDownloadedFilePath();
        // An empty path means no file was produced, so the result reports a null file and its
        // getDataAsString returns null rather than opening an empty path.
        File downloadedFile = path.isEmpty() ? null : new File(path);
        return new DataLoaderCommonResult(downloadedFile, resource.getMetadata());
    }

}

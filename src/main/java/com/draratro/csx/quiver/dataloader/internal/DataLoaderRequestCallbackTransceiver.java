/*
 * Bridges the loader's task callback to the caller's DataLoaderRequestCallback, tagging every
 * event with the request it belongs to. On completion the raw LoaderResource becomes a
 * DataLoaderCommonResult, and each LoaderException is mapped onto one of the library's exception
 * types. Progress is forwarded as is. A null callback turns both methods into no-ops.
 */
package com.draratro.csx.quiver.dataloader.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.DataLoaderRequest;
import com.draratro.csx.quiver.dataloader.DataLoaderRequestCallback;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderCancellationException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderCommonException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderDataCorruptException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResource;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskCallback;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderCancellationException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderDataCorruptException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;

import java.io.File;

public class DataLoaderRequestCallbackTransceiver implements LoaderTaskCallback {

    private static final String TAG = DataLoaderRequestCallbackTransceiver.class.getSimpleName();

    private final DataLoaderRequest mRequest;

    private final DataLoaderRequestCallback mCallback;

    public DataLoaderRequestCallbackTransceiver(
            @NonNull DataLoaderRequest request,
            @Nullable DataLoaderRequestCallback callback) {
        mRequest = request;
        // The callback may be null, which is why each handler checks it before doing any work.
        mCallback = callback;
    }

    //------------------------------------------------------------------------------------------------//
    //  IMPLEMENTED INTERFACE: LoaderTaskCallback
    //------------------------------------------------------------------------------------------------//

    @Override
    public void onComplete(
            @Nullable LoaderException exception,
            @Nullable LoaderResource resource) {
        // Returning early also skips building the result and the debug logging.
        if (mCallback == null) {
            return;
        }

        DataLoaderCommonResult result = null;
        // Resource and exception are handled independently, so the callback receives whatever
        // combination the task reported, including both together or neither.
        if (resource != null) {
            DataLoaderLogger.getInstance().d(TAG, "Downloaded resource: %s", resource.toString());
            String path = resource.getDownloadedFilePath();
            // Same conversion as DataLoaderFuture.makeResult: an empty path becomes a null file.
            File downloadedFile = path.isEmpty() ? null : new File(path);
            result = new DataLoaderCommonResult(downloadedFile, resource.getMetadata());
        }

        DataLoaderCommonException dataLoaderException = null;
        // The first matching type wins. Cancellation maps to DataLoaderCancellationException, data
        // corruption to DataLoaderDataCorruptException, and every other LoaderException to
        // DataLoaderExecutionException, with the original attached as cause each time.
        if (exception != null) {
            if (exception instanceof LoaderCancellationException) {
                DataLoaderLogger.getInstance().d(TAG, "Download got cancelled. Details: %s", exception.toString());
                dataLoaderException = new DataLoaderCancellationException(
                        "Download got cancelled. Check getCause() for details.", exception);
            } else if (exception instanceof LoaderDataCorruptException) {
                DataLoaderLogger.getInstance().d(
                        TAG, "Downloaded data has been corrupted. Details: %s", exception.toString());
                dataLoaderException = new DataLoaderDataCorruptException(
                        "Downloaded data has been corrupted."
                                + "Check metadata list file. Check getCause() for details.", exception);
            } else {
                DataLoaderLogger.getInstance().d(TAG, "Failed to execute download. Details: %s", exception.toString());
                dataLoaderException = new DataLoaderExecutionException(
                        "Failed to execute download. Check getCause() for details.", exception);
            }
        }

        // Runs on whatever thread the task calls onComplete from; nothing here switches threads.
        mCallback.onComplete(mRequest, dataLoaderException, result);
    }

    @Override
    public void onProgress(long progress, long total) {
        if (mCallback == null) {
            return;
        }

        // Progress and total are forwarded exactly as the task reports them, with only the request
        // added.
        mCallback.onProgress(mRequest, progress, total);
    }

}

package com.draratro.csx.quiver.dataloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.exception.DataLoaderException;

/**
 * DataLoader's request callback interface class.
 */
public interface DataLoaderRequestCallback
{
    /**
     * Called to inform the status of downloads.
     *
     * @param request {@link DataLoaderRequest} Request.
     * @param writeBytes {@code long} Number of Bytes that have been downloaded.
     * @param totalBytes {@code long} Total Bytes that need to be downloaded.
     */
    void onProgress(@NonNull DataLoaderRequest request, long writeBytes, long totalBytes);

    /**
     * Called when data acquisition process is completed.
     * <p>
     * Called when download is complete or error occurs.
     * </p>
     *
     * @param request {@link DataLoaderRequest} Request.
     * @param exception {@link DataLoaderException} Exception that occurred.
     * @param result {@link DataLoaderResult} result of acquired data and metadata.
     */
    void onComplete(@NonNull DataLoaderRequest request,
                    @Nullable DataLoaderException exception,
                    @Nullable DataLoaderResult result);
}

package com.draratro.csx.quiver.dataloader.internal.loader;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;

/**
 * Callback interface for getting notifications at certain points when the request is being processed.
 */
public interface LoaderTaskCallback {

    /**
     * Notifies progress callback on reading resource.
     *
     * @param currentSize stream size read
     * @param totalSize   stream expected size to read
     */
    void onProgress(long currentSize, long totalSize);

    /**
     * Notifies complete callback on reading resource.
     *
     * @param loaderException exception occurred while reading resource
     * @param loaderResource  the read resource
     */
    void onComplete(@Nullable LoaderException loaderException, @Nullable LoaderResource loaderResource);
}

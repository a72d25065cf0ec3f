package com.draratro.csx.quiver.dataloader.internal.loader;

import androidx.annotation.NonNull;

/**
 * The definition interface for factory to create {@link LoaderTask}.
 */
public interface LoaderTaskFactory {

    /**
     * Create the {@link LoaderTask} instance based on the target group in {@link LoaderTaskType}.
     *
     * @param targetTaskType used to determine the target group
     * @return {@link LoaderTask} belonging to the target group
     */
    @NonNull
    LoaderTask task(@NonNull LoaderTaskType targetTaskType);
}

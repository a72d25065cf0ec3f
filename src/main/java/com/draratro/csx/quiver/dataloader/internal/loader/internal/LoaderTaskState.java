package com.draratro.csx.quiver.dataloader.internal.loader.internal;

/**
 * States a loader task passes through.
 */
public enum LoaderTaskState {
    CREATED,
    RUNNING,
    SUCCEEDED,
    FAILED,
    CANCELLED
}

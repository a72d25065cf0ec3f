package com.draratro.csx.quiver.dataloader.internal.loader;

/**
 * Kind of work a {@link LoaderTask} does: fetch only the resource's metadata, or the metadata and
 * the data file it points to.
 */
public enum LoaderTaskType {
    DOWNLOAD_METADATA,
    DOWNLOAD_DATA
}

package com.draratro.csx.quiver.dataloader.internal.loader;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Resource handling definition interface for the loader.
 */
public interface LoaderResource {

    /**
     * Gets the downloaded resource file path.
     *
     * @return the downloaded resource file path
     */
    @NonNull
    String getDownloadedFilePath();

    /**
     * Gets the metadata of the resource.
     *
     * @return the resource metadata is stored in {@code JSONObject}
     */
    @NonNull
    JSONObject getMetadata();

    /**
     * Gets the {@link LoaderResourceUrl} used to load the resource.
     *
     * @return the resource URL
     */
    @NonNull
    LoaderResourceUrl getResourceUrl();
}

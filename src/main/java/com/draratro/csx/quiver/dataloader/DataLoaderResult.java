package com.draratro.csx.quiver.dataloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import org.json.JSONObject;

/**
 * Data structure to obtain the result.
 */
public interface DataLoaderResult
{
    /**
     * Obtain metadata.
     *
     * @return Metadata Data type is {@link JSONObject}.
     */
    @NonNull
    JSONObject getMetadata();

    /**
     * Obtain data as JSON.
     *
     * @return Data Data type is {@link JSONObject}. null will be returned if there is no data.
     */
    @Nullable
    JSONObject getDataAsJson();

    /**
     * Obtain data as a string.
     *
     * @return {@link String} Data. null will be returned if there is no data.
     */
    @Nullable
    String getDataAsString();

    /**
     * Get the file that was downloaded.
     * @return File object {@link File}.
     */
    @Nullable
    File getDownloadedFile();
}

/*
 * Holds a downloaded resource's URL, local file path and metadata JSON, set once in the
 * constructor and returned as is by the getters; toString renders all three as one indented JSON
 * text.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResource;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResourceUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loader resource implementation for a resource downloaded from a URL.
 */
public class DownloadedLoaderResource implements LoaderResource {

    private final LoaderResourceUrl mResourceUrl;
    private final String mDownloadedFilePath;
    private final JSONObject mMetadata;

    /**
     * The constructor of DownloadedLoaderResource.
     *
     * @param resourceUrl        URL to the resource
     * @param downloadedFilePath Path to the resource content file
     * @param metadata           Resource metadata object
     */
    public DownloadedLoaderResource(@NonNull LoaderResourceUrl resourceUrl,
                                    @NonNull String downloadedFilePath,
                                    @NonNull JSONObject metadata) {
        mResourceUrl = resourceUrl;
        mDownloadedFilePath = downloadedFilePath;
        mMetadata = metadata;
    }

    @NonNull
    @Override
    public String getDownloadedFilePath() {
        return mDownloadedFilePath;
    }

    @NonNull
    @Override
    public JSONObject getMetadata() {
        return mMetadata;
    }

    @NonNull
    @Override
    public LoaderResourceUrl getResourceUrl() {
        return mResourceUrl;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();

        try {
            // String.valueOf turns each value into text through its own toString, so the URL
            // appears in whatever form that object prints.
            json.put("resource_url", String.valueOf(mResourceUrl));
            json.put("downloaded_file_path", String.valueOf(mDownloadedFilePath));
            // The metadata is pretty-printed to a string first, so the output holds it as one
            // escaped string value rather than a nested object.
            json.put("metadata", String.valueOf(mMetadata.toString(4)));

            return json.toString(4);
        } catch (final JSONException e) {
            // On a JSONException, the default Object form is returned, so toString never throws.
            return super.toString();
        }
    }
}

/*
 * Provides a load step that adds nothing to LoaderBaseTask's shared work: once the certificate and
 * signature checks pass, the first sorted metadata entry is wrapped as the result without any file
 * access.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResource;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResourceUrl;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskCallback;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.DownloadedLoaderResource;

import org.json.JSONObject;

import java.net.URL;

import okhttp3.Headers;

/**
 * Loads only the newest metadata of a resource; the result has no downloaded file.
 */
public class MetadataDownloadTask extends LoaderBaseTask {

    public MetadataDownloadTask(@NonNull GroupedLoaderContext loaderContext, @NonNull LoaderResourceUrl resourceUrl, @NonNull URL certificateUrl) {
        super(loaderContext, resourceUrl, certificateUrl);
    }

    @NonNull
    @Override
    protected LoaderResource load(@NonNull JSONObject metadata, @Nullable Headers headers, @NonNull LoaderTaskCallback callback) {
        // The path is empty text because nothing is written to disk.
        return new DownloadedLoaderResource(mResourceUrl, "", metadata);
    }
}

/*
 * Creates loader tasks for one resource and registers each in the task pool of the shared grouped
 * loader context. Every task is built with the same context, resource URL and certificate URL that
 * the constructor stores.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResourceUrl;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTask;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskFactory;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskType;

import java.net.URL;

/**
 * A {@link LoaderTaskFactory} implementation.
 */
public class DefaultLoaderTaskFactory implements LoaderTaskFactory {

    private static final String TAG = "DefaultLoaderTaskFactory";

    @NonNull
    private final GroupedLoaderContext mLoaderContext;
    @NonNull
    private final LoaderResourceUrl mLoaderResourceUrl;
    @NonNull
    private final URL mCertificateUrl;

    /**
     * Constructor.
     *
     * @param context          {@link GroupedLoaderContext} object.
     * @param loaderResourceUrl {@link LoaderResourceUrl} object.
     * @param certificateUrl   {@link URL} of the certificate.
     */
    public DefaultLoaderTaskFactory(@NonNull GroupedLoaderContext context, @NonNull LoaderResourceUrl loaderResourceUrl, @NonNull URL certificateUrl) {
        mLoaderContext = context;
        mLoaderResourceUrl = loaderResourceUrl;
        mCertificateUrl = certificateUrl;
    }

    @Override
    @NonNull
    public synchronized LoaderTask task(@NonNull LoaderTaskType taskType) {
        LoaderBaseTask loaderTask;
        // DOWNLOAD_METADATA builds a metadata task, and DOWNLOAD_DATA builds a download task. Any
        // other type logs a warning and falls through to the DOWNLOAD_DATA case, so a task is
        // always assigned and never null.
        switch (taskType) {
            case DOWNLOAD_METADATA:
                loaderTask = new MetadataDownloadTask(mLoaderContext, mLoaderResourceUrl, mCertificateUrl);
                break;
            default:
                DataLoaderLogger.getInstance().w(TAG, "Invalid loader task type: [%d]. Returning download data task.", taskType);
                // fall through
            case DOWNLOAD_DATA:
                loaderTask = new DefaultDownloadTask(mLoaderContext, mLoaderResourceUrl, mCertificateUrl);
        }
        // The task is added to the pool before it is returned, keyed by the metadata list URL.
        // Because the method is synchronized, concurrent calls on this factory do not interleave
        // their additions.
        mLoaderContext.getTaskPool().add(loaderTask, mLoaderResourceUrl.getMetadataListUrl());
        return loaderTask;
    }

}

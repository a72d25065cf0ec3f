package com.draratro.csx.quiver.dataloader.internal.loader;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

import okhttp3.Headers;

/**
 * The definition interface of the future with execution, callback feature for {@link LoaderResource}.
 */
public interface LoaderTask extends Future<LoaderResource> {

    /**
     * Executes the task.
     *
     * @param loaderTaskCallback the callback interface on the task completion
     */
    void execute(@NonNull LoaderTaskCallback loaderTaskCallback);

    /**
     * Executes the task with headers.
     *
     * @param loaderHeaders      the header to be sent to the request
     * @param loaderTaskCallback the callback interface on the task completion
     */
    void execute(@NonNull Headers loaderHeaders, @NonNull LoaderTaskCallback loaderTaskCallback);
}

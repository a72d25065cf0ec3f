package com.draratro.csx.quiver.dataloader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.core.common.Groupable;

import java.util.concurrent.Future;

/**
 * Interface of DataLoader.
 */
public interface DataLoader extends Groupable
{
    /**
     * Initialize DataLoader.
     *
     * @param context {@link android.content.Context} Android Context.
     * @return {@code true} if successful, otherwise {@code false}.
     */
    boolean initialize(@NonNull Context context);

    /**
     * Get the currently set configuration.
     *
     * @return DataLoaderConfig.
     */
    @NonNull
    DataLoaderConfig currentConfig();

    /**
     * Set the configuration.
     *
     * @param config {@link DataLoaderConfig} Configuration.
     */
    void setConfig(@NonNull DataLoaderConfig config);

    /**
     * Obtain data and metadata according to request.
     *
     * @param request {@link DataLoaderRequest} request.
     * @return Returns Future<DataLoaderResult>.
     */
    @NonNull
    Future<DataLoaderResult> download(@NonNull DataLoaderRequest request);

    /**
     * Obtain data and metadata according to request.
     *
     * @param request {@link DataLoaderRequest} request.
     * @param requestCallback {@link DataLoaderRequestCallback} Callback to notify the status.
     * @return Returns Future<DataLoaderResult>.
     */
    @NonNull
    Future<DataLoaderResult> download(@NonNull DataLoaderRequest request,
                                      @NonNull DataLoaderRequestCallback requestCallback);

    /**
     * Obtain metadata according to request.
     *
     * @param request {@link DataLoaderRequest} request.
     * @return Returns Future<DataLoaderResult>.
     */
    @NonNull
    Future<DataLoaderResult> downloadMetadata(@NonNull DataLoaderRequest request);

    /**
     * Obtain metadata according to request.
     *
     * @param request {@link DataLoaderRequest} request.
     * @param requestCallback {@link DataLoaderRequestCallback} Callback to notify the status.
     * @return Returns Future<DataLoaderResult>.
     */
    @NonNull
    Future<DataLoaderResult> downloadMetadata(@NonNull DataLoaderRequest request,
                                              @NonNull DataLoaderRequestCallback requestCallback);

    /**
     * Cancel all requests.
     *
     * @param mayInterruptIfRunning {@code boolean} If interruption is allowed.
     * @return {@code boolean} True if successfully cancelled, otherwise false.
     */
    boolean cancelAll(boolean mayInterruptIfRunning);

    /**
     * Purge all cache.
     *
     * @return {@code boolean} True if purge was successful, otherwise false.
     */
    boolean purgeAll();

    /**
     * Terminate DataLoader.
     *
     * @return {@code boolean} True if termination was successful, otherwise false.
     */
    boolean terminate();

    /**
     * Is DataLoader terminated.
     *
     * @return {@code boolean} True if DataLoader is terminated, otherwise false.
     */
    boolean isTerminated();
}

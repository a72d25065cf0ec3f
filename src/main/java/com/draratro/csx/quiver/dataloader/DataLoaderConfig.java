package com.draratro.csx.quiver.dataloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.Groupable;
import com.draratro.csx.quiver.core.http.CrlCheckPolicy;
import com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;

import java.net.Proxy;

import okhttp3.Interceptor;

/**
 * Interface for general setting of DataLoader.
 */
public interface DataLoaderConfig extends Groupable
{
    /**
     * Set the proxy for Quiver server.
     *
     * @param proxy {@link java.net.Proxy} Proxy, or null.
     * @return Returns DataLoaderConfig.
     */
    @NonNull
    DataLoaderConfig setHttpProxy(@Nullable Proxy proxy);

    /**
     * Get the server proxy settings of Quiver.
     *
     * @return Returns {@link java.net.Proxy}.
     */
    @Nullable
    Proxy getHttpProxy();

    /**
     * Set the interceptor for network.
     *
     * @param interceptor {@link okhttp3.Interceptor} Interceptor, or null.
     * @return Returns DataLoaderConfig.
     */
    @NonNull
    DataLoaderConfig setHttpInterceptor(@Nullable Interceptor interceptor);

    /**
     * Get the interceptor for network.
     *
     * @return Returns {@link okhttp3.Interceptor}.
     */
    @Nullable
    Interceptor getHttpInterceptor();

    /**
     * Set the network timeout.
     *
     * @param seconds Timeout in seconds.
     * @return Returns DataLoaderConfig.
     */
    @NonNull
    DataLoaderConfig setHttpTimeoutSec(int seconds);

    /**
     * Get the network timeout.
     *
     * @return Returns timeout in seconds.
     */
    int getHttpTimeoutSec();

    /**
     * Set the download data directory path.
     *
     * @param path Download data directory path.
     * @return Returns DataLoaderConfig.
     */
    @NonNull
    DataLoaderConfig setDownloadDirPath(@NonNull String path);

    /**
     * Get the download data directory path.
     *
     * @return Returns download data directory path.
     */
    @NonNull
    String getDownloadDirPath();

    /**
     * Set the unique ID of the app.
     *
     * @param appId Unique ID of the app {@link String}.
     * @return Returns DataLoaderConfig {@link DataLoaderConfig}.
     */
    @NonNull
    DataLoaderConfig setAppId(@NonNull String appId);

    /**
     * Set the application name.
     *
     * @param appName Application name {@link String}.
     * @return Returns {@code DataLoaderConfig}.
     */
    @NonNull
    DataLoaderConfig setAppName(@NonNull String appName);

    /**
     * Set the version of the app.
     *
     * @param appVersion Version info of app {@link String}.
     * @return Returns DataLoaderConfig {@link DataLoaderConfig}.
     */
    @NonNull
    DataLoaderConfig setAppVersion(@NonNull String appVersion);

    /**
     * Get the application name.
     *
     * @return Returns application name {@link String}.
     */
    @Nullable
    String getAppName();

    /**
     * Get the unique ID of the app.
     *
     * @return  Unique ID of the app {@link String}.
     */
    @Nullable
    String getAppId();

    /**
     * Get the version of the app.
     *
     * @return Version info of app {@link String}.
     */
    @Nullable
    String getAppVersion();

    /**
     * Set the update check policy for http cache.
     * @param policy Cache policy.
     * @return Returns DataLoaderConfig.
     */
    @NonNull
    DataLoaderConfig setHttpCacheUpdateCheckPolicy(@NonNull HttpCacheUpdateCheckPolicy policy);

    /**
     * Get the update check policy for http cache.
     * @return Returns Update Check Policy.
     */
    @NonNull
    HttpCacheUpdateCheckPolicy getHttpCacheUpdateCheckPolicy();

    /**
     * Set the certificate revocation list check policy for https.
     *
     * @param policy (Cert Revocation List) Check Policy.
     * @return Returns DataLoaderConfig.
     */
    @NonNull
    DataLoaderConfig setHttpCrlCheckPolicy(@NonNull CrlCheckPolicy policy);

    /**
     * Get the certificate revocation list check policy for https.
     *
     * @return Returns (Cert Revocation List) Check Policy.
     */
    @NonNull
    CrlCheckPolicy getHttpCrlCheckPolicy();

    /**
     * Get the common configuration of Loader.
     *
     * @return LoaderConfig {@link LoaderConfig} Commonly used configuration for Loader.
     */
    @NonNull
    LoaderConfig getLoaderConfig();
}

package com.draratro.csx.quiver.dataloader.internal.loader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.Groupable;
import com.draratro.csx.quiver.core.http.CrlCheckPolicy;
import com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy;

import java.net.Proxy;

import okhttp3.Interceptor;

/**
 * Configuration interface for the loader.
 */
public interface LoaderConfig extends Groupable {

    /**
     * Gets the application ID.
     *
     * @return the application ID
     */
    @Nullable
    String getAppId();

    /**
     * Gets the application name.
     *
     * @return the application name
     */
    @Nullable
    String getAppName();

    /**
     * Gets the application version.
     *
     * @return the application version
     */
    @Nullable
    String getAppVersion();

    /**
     * Gets the path of the directory for downloaded files.
     *
     * @return the path of the directory for downloaded files
     */
    @NonNull
    String getDownloadDirPath();

    /**
     * Gets the HTTP cached resource validity check policy.
     *
     * <p>The default policy is {@link HttpCacheUpdateCheckPolicy#RETURN_CACHE_ON_ERROR}.</p>
     *
     * @return the HTTP cached resource validity check policy
     * @see HttpCacheUpdateCheckPolicy
     */
    HttpCacheUpdateCheckPolicy getHttpCacheUpdateCheckPolicy();

    /**
     * Gets the CRL (Certificate Revocation List) check policy.
     *
     * <p>The default policy is {@link CrlCheckPolicy#NO_CHECK}.</p>
     *
     * @return {@link CrlCheckPolicy}
     */
    @NonNull
    CrlCheckPolicy getHttpCrlCheckPolicy();

    /**
     * Gets the HTTP interceptor for resource downloading.
     *
     * @return the HTTP interceptor
     */
    @Nullable
    Interceptor getHttpInterceptor();

    /**
     * Gets the HTTP proxy settings for resource downloading.
     *
     * @return the HTTP proxy
     */
    @Nullable
    Proxy getHttpProxy();

    /**
     * Gets the HTTP timeout [sec].
     *
     * <p>The default value is 60 seconds.</p>
     *
     * @return the HTTP timeout
     */
    int getHttpTimeoutSec();

    /**
     * Sets the application ID.
     *
     * @param appId the application ID
     * @return this
     */
    @NonNull
    LoaderConfig setAppId(@NonNull String appId);

    /**
     * Sets the application name.
     *
     * @param appName the application name
     * @return this
     */
    @NonNull
    LoaderConfig setAppName(@NonNull String appName);

    /**
     * Sets the application version.
     *
     * @param appVersion the application version
     * @return this
     */
    @NonNull
    LoaderConfig setAppVersion(@NonNull String appVersion);

    /**
     * Sets the path of the directory for downloaded files.
     *
     * @param dirPath the path of the directory
     * @return this
     */
    @NonNull
    LoaderConfig setDownloadDirPath(@NonNull String dirPath);

    /**
     * Sets the HTTP cached resource validity check policy.
     *
     * @param policy the policy to perform validity check
     * @return this
     * @see HttpCacheUpdateCheckPolicy
     */
    LoaderConfig setHttpCacheUpdateCheckPolicy(@NonNull HttpCacheUpdateCheckPolicy policy);

    /**
     * Sets the CRL (Certificate Revocation List) check policy.
     *
     * @param policy the policy for certificate revocation
     * @return this
     */
    LoaderConfig setHttpCrlCheckPolicy(@NonNull CrlCheckPolicy policy);

    /**
     * Sets the HTTP interceptor for resource downloading.
     *
     * @param interceptor the HTTP interceptor to set
     * @return this
     */
    @NonNull
    LoaderConfig setHttpInterceptor(@Nullable Interceptor interceptor);

    /**
     * Sets the HTTP proxy for resource downloading.
     *
     * @param proxy the HTTP proxy to set
     * @return this
     */
    @NonNull
    LoaderConfig setHttpProxy(@Nullable Proxy proxy);

    /**
     * Sets the HTTP timeout [sec].
     *
     * @param timeoutSec the HTTP timeout [sec]
     * @return this
     */
    @NonNull
    LoaderConfig setHttpTimeoutSec(int timeoutSec);
}

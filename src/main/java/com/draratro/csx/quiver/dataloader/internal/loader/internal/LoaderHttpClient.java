package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.useragent.UserAgent;
import com.draratro.csx.quiver.core.http.LoggingInterceptorFactory;
import com.draratro.csx.quiver.core.http.LoggingInterceptorType;
import com.draratro.csx.quiver.dataloader.DataLoaderVersion;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Class for managing OkHttpClient of DataLoader.
 */
public class LoaderHttpClient {
    /**
     * A builder is kept instead of a built client so each request can set its own cache. The
     * builder is shared and changed per request, so it is only touched under mHttpCallGuard.
     */
    private final OkHttpClient.Builder mHttpClientBuilder;
    /**
     * Guards the builder's cache-and-build step and mHttpCall, so cancelCall sees the call that
     * get() just created.
     */
    private final Object mHttpCallGuard = new Object();
    private final Cache mHttpCache;

    private String mUserAgent;
    /**
     * Holds only the most recent call; cancelCall cancels that one and no earlier call.
     */
    private Call mHttpCall;

    /**
     * Constructor.
     * @param config Loader configuration.
     * @param pool {@link ConnectionPool} instance to handle OkHttp connections.
     * @param cache {@link Cache} instance to manage OkHttp cache.
     * @param networkInterceptor Additional OkHttp network {@link Interceptor}. Null if not needed.
     */
    public LoaderHttpClient(@NonNull LoaderConfig config, @NonNull ConnectionPool pool, @NonNull Cache cache, @Nullable Interceptor networkInterceptor) {
        mHttpCache = cache;
        LoggingInterceptorFactory factory = new LoggingInterceptorFactory();

        // A single timeout value applies to connect, read and write. CALL logging runs once per
        // call; NETWORK logging runs per network request.
        mHttpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(factory.interceptor(LoggingInterceptorType.CALL))
                .addNetworkInterceptor(factory.interceptor(LoggingInterceptorType.NETWORK))
                .connectionPool(pool)
                .connectTimeout(config.getHttpTimeoutSec(), TimeUnit.SECONDS)
                .readTimeout(config.getHttpTimeoutSec(), TimeUnit.SECONDS)
                .writeTimeout(config.getHttpTimeoutSec(), TimeUnit.SECONDS);

        if (config.getHttpProxy() != null) {
            mHttpClientBuilder.proxy(config.getHttpProxy());
        }

        // Network interceptors run in the order they are added: NETWORK logging first, then this
        // one, then the configured one.
        if (networkInterceptor != null) {
            mHttpClientBuilder.addNetworkInterceptor(networkInterceptor);
        }

        if (config.getHttpInterceptor() != null) {
            mHttpClientBuilder.addNetworkInterceptor(config.getHttpInterceptor());
        }

        mUserAgent = createUserAgent(config);
    }

    /**
     * Creates user agent string which consists of
     * DataLoader version
     * Application Name
     * Loader App ID
     * Application Version
     *
     * @return Generated user agent
     */
    @NonNull
    private String createUserAgent(@NonNull LoaderConfig config) {
        return new UserAgent.Builder(
                "DataLoader",
                DataLoaderVersion.asString())
                .setAppName(config.getAppName())
                .setAppId(config.getAppId())
                .setAppVersion(config.getAppVersion())
                .build().toString();
    }

    /**
     * Executes GET with OkHttp and returns Response when successful.
     * @param url URL to get.
     * @param headers Custom HTTP headers.
     * @param cacheControl {@link CacheControl} instance.
     * @param cache {@link Cache} to use. Null for no cache.
     * @return {@link Response} returned from the server.
     * @throws IOException
     */
    @NonNull
    private Response get(@NonNull String url, @Nullable Headers headers, @Nullable CacheControl cacheControl, @Nullable Cache cache) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(url);

        if (headers != null) {
            builder.headers(headers);
        }

        // Set after headers(), which replaces the whole header set. This also overrides any
        // User-Agent in the custom headers.
        builder.header("User-Agent", mUserAgent);

        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        Call call;
        // Setting the cache and building must happen together. Otherwise another thread could swap
        // the cache between the two steps. A null cache builds a client with no HTTP cache.
        synchronized (mHttpCallGuard) {
            call = mHttpCall = mHttpClientBuilder
                    .cache(cache)
                    .build().newCall(builder.build());
        }

        // Runs outside the lock so cancelCall can get the guard while this call blocks.
        return call.execute();
    }

    /**
     * Cancels currently running HTTP call.
     */
    public void cancelCall() {
        // Does nothing before the first request.
        synchronized (mHttpCallGuard) {
            if (mHttpCall != null) {
                mHttpCall.cancel();
            }
        }
    }

    /**
     * Executes GET with OkHttp and returns Response when successful.
     * <p>
     * This method uses OkHttp's cache.
     * @see #get(String, Headers, CacheControl, Cache)
     * @param url URL to get.
     * @param headers Custom HTTP headers.
     * @param cacheControl {@link CacheControl} instance.
     * @return {@link Response} returned from the server.
     * @throws IOException
     */

    @NonNull
    public Response getWithHttpCache(@NonNull String url, @Nullable Headers headers, @Nullable CacheControl cacheControl) throws IOException {
        return get(url, headers, cacheControl, mHttpCache);
    }

    /**
     * Executes GET with OkHttp and returns Response when successful.
     * <p>
     * This method does not use OkHttp's cache.
     * @see #get(String, Headers, CacheControl, Cache)
     * @param url URL to get.
     * @param headers Custom HTTP headers.
     * @param cacheControl {@link CacheControl} instance.
     * @return {@link Response} returned from the server.
     * @throws IOException
     */
    @NonNull
    public Response getWithoutHttpCache(@NonNull String url, @Nullable Headers headers, @Nullable CacheControl cacheControl) throws IOException {
        // Passing null means the client for this request has no cache, so nothing is read from or
        // stored to it.
        return get(url, headers, cacheControl, null);
    }
}

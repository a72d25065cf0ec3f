/*
 * Process-wide entry point that owns at most one UserFrontBasicClientCore at a time, built from a
 * config and an OkHttpClient assembled here, and forwards execute, purgeAll and currentConfig to
 * it. initialize must come first: it creates the core only when none exists, and terminate
 * discards it, after which initialize may be called again. Every public instance method is
 * synchronized on the instance, so for the shared INSTANCE, initialize, terminate and forwarded
 * calls cannot interleave. Apart from initialize, terminate and isTerminated, calls made while no
 * core exists log an error and throw UserFrontIllegalStateException.
 */
package com.draratro.csx.quiver.userfront;

import android.content.Context;

import com.draratro.csx.quiver.core.common.CoreVersion;
import com.draratro.csx.quiver.core.executorservice.ExecutorServiceUtil;
import com.draratro.csx.quiver.core.http.LoggingInterceptorFactory;
import com.draratro.csx.quiver.core.http.LoggingInterceptorType;
import com.draratro.csx.quiver.userfront.exception.UserFrontIllegalArgumentException;
import com.draratro.csx.quiver.userfront.exception.UserFrontIllegalStateException;
import com.draratro.csx.quiver.userfront.internal.UserFrontBasicClientCore;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Cache;
import okhttp3.Dispatcher;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * UserFront basic client to execute api requests.
 */
public class UserFrontBasicClient {

    public static final String TAG = UserFrontBasicClient.class.getSimpleName();
    /**
     * Created eagerly at class load with no core, so isTerminated is true until initialize runs.
     */
    public static final UserFrontBasicClient INSTANCE = new UserFrontBasicClient();

    /**
     * Null means not yet initialized or already terminated; each public method checks it under the
     * instance lock before use.
     */
    public UserFrontBasicClientCore mBasicClientCore;

    /**
     * Create http client.
     *
     * @return http client
     */
    @NonNull
    private OkHttpClient createHttpClient(@NonNull final Context applicationContext, @NonNull final UserFrontBasicClientConfig config) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // One timeout value in seconds covers connect, read and write; the config builder defaults
        // it to 60.
        builder.connectTimeout(config.getHttpTimeoutSec(), TimeUnit.SECONDS)
                .readTimeout(config.getHttpTimeoutSec(), TimeUnit.SECONDS)
                .writeTimeout(config.getHttpTimeoutSec(), TimeUnit.SECONDS);

        // Calls run on the default pool from ExecutorServiceUtil instead of OkHttp's own executor.
        builder.dispatcher(new Dispatcher(ExecutorServiceUtil.getDefaultThreadPool()));

        final LoggingInterceptorFactory loggingInterceptorFactory = new LoggingInterceptorFactory();
        // Logging sits at both levels: the application interceptor sees each call once, the
        // network interceptor sees each network request, including redirects and retries.
        builder.addInterceptor(loggingInterceptorFactory.interceptor(LoggingInterceptorType.CALL))
                .addNetworkInterceptor(loggingInterceptorFactory.interceptor(LoggingInterceptorType.NETWORK));

        // Add the interceptor if set
        if (config.getHttpInterceptor() != null) {
            // Added after the network logger, so in OkHttp's chain the logger runs first and sees
            // the request before this interceptor does.
            builder.addNetworkInterceptor(config.getHttpInterceptor());
        }

        // Add the proxy if set
        if (config.getHttpProxy() != null) {
            builder.proxy(config.getHttpProxy());
        }

        // Add the http cache if set
        if (config.getHttpCacheSizeMax() > 0) {
            // Any positive size enables a disk cache of at most that many bytes; 0, the default,
            // or a negative value leaves caching off.
            builder.cache(new Cache(getHttpCacheDir(applicationContext), config.getHttpCacheSizeMax()));
        }

        return builder.build();
    }

    /**
     * Get http cache dir path.
     *
     * @param applicationContext application context
     * @return http cache dir path
     */
    @NonNull
    private File getHttpCacheDir(@NonNull final Context applicationContext) {
        // For example, <cacheDir>/com.draratro.csx.quiver.userfront/basic/http_cache.
        return new File(
                applicationContext.getCacheDir(),
                "com.draratro.csx.quiver.userfront" + File.separator + "basic" + File.separator + "http_cache"
        );
    }

    /**
     * Get an instance of this class.
     *
     * @return an instance of this class.
     */
    @NonNull
    public static UserFrontBasicClient getInstance() {
        return INSTANCE;
    }

    /**
     * Get currently set config.
     */
    @NonNull
    public synchronized UserFrontBasicClientConfig currentConfig() {
        if (mBasicClientCore == null) {
            final String message = "Trying to get current config on terminated UserFrontBasicClient.";
            UserFrontLogger.getInstance().e(TAG, message);
            throw new UserFrontIllegalStateException("Already terminated. Call initialize(Context, UserFrontBasicClientConfig) first.");
        }
        return mBasicClientCore.currentConfig();
    }

    /**
     * Execute UserFront api.
     *
     * @param request  UserFront request.
     * @param callback callback.
     * @return Future for request cancellation.
     */
    @NonNull
    public synchronized Future<Response> execute(@NonNull final UserFrontClientRequest request, @NonNull final UserFrontClientCallback callback) {
        if (mBasicClientCore == null) {
            final String message = "Trying to execute UserFront api with callback on terminated UserFrontBasicClient.";
            UserFrontLogger.getInstance().e(TAG, message);
            throw new UserFrontIllegalStateException("Already terminated. Call initialize(Context, UserFrontBasicClientConfig) first.");
        }
        return mBasicClientCore.execute(request, callback);
    }

    /**
     * Initialize a UserFront basic client
     *
     * @param applicationContext application context
     * @param config             config
     * @return true if initialized for the first time. false otherwise.
     */
    @SuppressWarnings("WeakerAccess")
    public synchronized boolean initialize(@NonNull final Context applicationContext, @NonNull final UserFrontBasicClientConfig config) {
        // A second initialize keeps the existing core and its config; the new config has no effect
        // until terminate is called.
        if (mBasicClientCore != null) {
            UserFrontLogger.getInstance().w(TAG, "Repetitive initialization attempted. Ignored.");
            return false;
        }

        // Validate applicationContext
        if (applicationContext == null) {
            // Checked despite @NonNull, because Java callers can still pass null.
            final String message = "Failed to initialize. Application context is null.";
            UserFrontLogger.getInstance().e(TAG, message);
            throw new UserFrontIllegalArgumentException("Application context cannot be null.");
        }

        // Validate config
        if (config == null) {
            UserFrontLogger.getInstance().e(TAG, "Failed to initialize. config is null.");
            throw new UserFrontIllegalArgumentException("config cannot be null.");
        }

        // Build dependencies
        mBasicClientCore = new UserFrontBasicClientCore(createHttpClient(applicationContext, config), config);

        // The core is assigned only after both null checks pass, so a failed initialize leaves the
        // client terminated.
        UserFrontLogger.getInstance().i(TAG, "UserFrontBasicClient initialized.");
        UserFrontLogger.getInstance().i(
                TAG,
                "UserFrontBasicClient UserFront version (%s), Core version (%s).",
                UserFrontVersion.asString(),
                CoreVersion.asString()
        );

        return true;
    }

    /**
     * Check if this basic client is terminated.
     */
    public synchronized boolean isTerminated() {
        return mBasicClientCore == null;
    }

    /**
     * Returns whatever the core reports for the purge; like execute, it needs a live core.
     */
    public synchronized boolean purgeAll() {
        if (mBasicClientCore == null) {
            final String message = "Trying to purge all on terminated UserFrontBasicClient.";
            UserFrontLogger.getInstance().e(TAG, message);
            throw new UserFrontIllegalStateException("Already terminated. Call initialize(Context, UserFrontBasicClientConfig) first.");
        }
        return mBasicClientCore.purgeAll();
    }

    /**
     * Terminate this basic client
     */
    public synchronized boolean terminate() {
        if (mBasicClientCore == null) {
            UserFrontLogger.getInstance().w(TAG, "Repetitive termination attempted. Ignored.");
            return false;
        }

        // The core's result is passed back, but the field is cleared regardless, so the client
        // counts as terminated even when the core reports failure.
        final boolean result = mBasicClientCore.terminate();

        mBasicClientCore = null;

        return result;
    }


    /**
     * Execute api request
     *
     * @param request UserFront api request.
     * @return Future for request cancellation.
     */
    @NonNull
    public synchronized Future<Response> execute(@NonNull final UserFrontClientRequest request) {
        // Without a callback, the Response is read from the returned Future.
        if (mBasicClientCore == null) {
            final String message = "Trying to execute UserFront api on terminated UserFrontBasicClient.";
            UserFrontLogger.getInstance().e(TAG, message);
            throw new UserFrontIllegalStateException("Already terminated. Call initialize(Context, UserFrontBasicClientConfig) first.");
        }
        return mBasicClientCore.execute(request);
    }
}

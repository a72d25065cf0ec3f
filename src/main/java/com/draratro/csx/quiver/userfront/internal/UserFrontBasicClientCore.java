/*
 * Runs UserFront requests through a supplied OkHttp client with a fixed client config. Each
 * execution converts the request with UserFrontUtil and enqueues the OkHttp call. It returns a
 * future that is also the call's OkHttp callback, so the caller can block on the future, receive
 * onComplete, or both. purgeAll and terminate act on the client's cache and dispatcher rather than
 * on single calls.
 */
package com.draratro.csx.quiver.userfront.internal;

import com.draratro.csx.quiver.userfront.UserFrontBasicClientConfig;
import com.draratro.csx.quiver.userfront.UserFrontClientCallback;
import com.draratro.csx.quiver.userfront.UserFrontClientRequest;
import com.draratro.csx.quiver.userfront.UserFrontLogger;
import com.draratro.csx.quiver.userfront.UserFrontUtil;
import com.draratro.csx.quiver.userfront.exception.UserFrontIllegalArgumentException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Dispatcher;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Executes UserFront requests asynchronously with the given http client and client config.
 */
public class UserFrontBasicClientCore {

    public static final String TAG = UserFrontBasicClientCore.class.getSimpleName();

    /**
     * Both fields are set once in the constructor, so currentConfig always returns the config
     * given at construction.
     */
    public final OkHttpClient mHttpClient;
    public final UserFrontBasicClientConfig mClientConfig;

    public UserFrontBasicClientCore(@NonNull OkHttpClient httpClient,
                                    @NonNull UserFrontBasicClientConfig clientConfig) {
        mHttpClient = httpClient;
        mClientConfig = clientConfig;
        UserFrontLogger.getInstance().v(TAG, "Initialized with config: %s", clientConfig);
    }

    @NonNull
    public UserFrontBasicClientConfig currentConfig() {
        return mClientConfig;
    }

    /**
     * Rejects a null callback here. The single-argument overload passes null, which leaves the
     * returned future as the only way to read the result.
     */
    @NonNull
    public Future<Response> execute(@NonNull UserFrontClientRequest request,
                                               @Nullable UserFrontClientCallback callback) {

        if (callback == null) {
            UserFrontLogger.getInstance().e(TAG, "Failed to start execution. callback is null.");
            throw new UserFrontIllegalArgumentException("callback cannot be null.");
        }

        return doExecute(request, callback);
    }

    @NonNull
    public Future<Response> execute(@NonNull UserFrontClientRequest request) {
        return doExecute(request, null);
    }

    @NonNull
    public Future<Response> doExecute(@Nullable UserFrontClientRequest request,
                                         @Nullable UserFrontClientCallback callback) {
        if (request == null) {
            UserFrontLogger.getInstance().e(TAG, "Failed to start execution since request is null.");
            throw new UserFrontIllegalArgumentException("request cannot be null.");
        }

        // Conversion runs synchronously, so an invalid request throws
        // UserFrontIllegalArgumentException to the caller before any call is created or enqueued.
        Request httpRequest = UserFrontUtil.convertToHttpRequest(request, mClientConfig);
        Call httpCall = mHttpClient.newCall(httpRequest);
        UserFrontCallbackTransceiverFuture callbackTransceiverFuture =
                new UserFrontCallbackTransceiverFuture(httpCall, callback);
        // OkHttp runs the call on its dispatcher and later calls onResponse or onFailure on the
        // future, and that call completes the future.
        httpCall.enqueue(callbackTransceiverFuture);

        UserFrontLogger.getInstance().d(TAG, "Started execution of http request: %s callback: %s", httpRequest, callback);
        return callbackTransceiverFuture;
    }

    /**
     * Purges the http cache, if caching is enabled.
     */
    public boolean purgeAll() {
        // Returns true both when no cache is configured and when eviction succeeds; only an
        // IOException from evictAll gives false.
        Cache cache = mHttpClient.cache();

        if (cache == null) {
            UserFrontLogger.getInstance().d(TAG, "Nothing to purge. Http caching is disabled.");
            return true;
        }

        try {
            cache.evictAll();
            UserFrontLogger.getInstance().d(TAG, "Purged successfully.");
            return true;

        } catch (IOException e) {
            UserFrontLogger.getInstance().w(TAG, "Failed to purge http cache.");
            UserFrontLogger.getInstance().d(TAG, "Failed to purge http cache. Details: %s", e);
            return false;
        }
    }

    /**
     * Cancels all calls and waits until the dispatcher's executor has terminated.
     */
    public boolean terminate() {
        UserFrontLogger.getInstance().v(TAG, "Cancelling all operations and waiting for them to complete.");

        Dispatcher dispatcher = mHttpClient.dispatcher();

        // Cancels every queued and running call on the dispatcher before its executor stops taking
        // new tasks.
        dispatcher.cancelAll();

        final ExecutorService executorService = dispatcher.executorService();
        executorService.shutdown();

        // Polls every two seconds with no upper bound, so this blocks until all executor tasks
        // finish; only an interruption ends it early.
        try {
            while (!executorService.awaitTermination(2, TimeUnit.SECONDS));
            UserFrontLogger.getInstance().i(TAG, "Terminated successfully.");
            return true;

        } catch (InterruptedException e) {
            UserFrontLogger.getInstance().w(TAG, "Thread got interrupted during termination.");
            UserFrontLogger.getInstance().d(TAG, "Thread got interrupted during termination. Details: %s", e);
            // Restores the interrupt flag for callers and forces shutdownNow. Termination is then
            // unconfirmed, so the method returns false.
            Thread.currentThread().interrupt();
            executorService.shutdownNow();
            return false;
        }
    }

}

/*
 * Builds OkHttp interceptors that log at verbose level, each line tagged with the interceptor
 * type. The first line carries the method and URL before the request proceeds. The second carries
 * the status code, URL and elapsed milliseconds once the response comes back.
 */
package com.draratro.csx.quiver.core.http;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.core.common.logging.CoreLogger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes the OkHttp interceptors that log each request and its answer.
 */
public class LoggingInterceptorFactory {

    private static final String TAG = LoggingInterceptorFactory.class.getSimpleName();

    @NonNull
    public Interceptor interceptor(@NonNull final LoggingInterceptorType type) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws java.io.IOException {
                final Request request = chain.request();
                // Elapsed time uses the monotonic nanoTime clock and is divided by 1,000,000 to
                // get milliseconds; e.g. 2,500,000 ns logs as 2 ms.
                final long start = System.nanoTime();
                CoreLogger.getInstance().v(TAG, "%s --> %s %s", type, request.method(), request.url());
                final Response response = chain.proceed(request);
                CoreLogger.getInstance().v(TAG, "%s <-- %d %s (%d ms)", type, response.code(), request.url(),
                        (System.nanoTime() - start) / 1000000L);
                return response;
            }
        };
    }
}

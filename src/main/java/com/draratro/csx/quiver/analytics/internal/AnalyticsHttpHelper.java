/*
 * Builds the OkHttp client and User-Agent string used to send analytics logs, both taken from an
 * AnalyticsConfig. The client shares a pool passed in by the caller, adds call and network logging
 * interceptors, and applies the configured timeout, optional proxy and optional extra network
 * interceptor.
 */
package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsVersion;
import com.draratro.csx.quiver.core.common.useragent.UserAgent;
import com.draratro.csx.quiver.core.http.LoggingInterceptorFactory;
import com.draratro.csx.quiver.core.http.LoggingInterceptorType;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * Class that provides utilities to build HTTP client.
 */
public class AnalyticsHttpHelper {


    public AnalyticsHttpHelper() {
    }


    /**
     * Construct a new {@link OkHttpClient}.
     */
    @NonNull
    public OkHttpClient httpClient(@NonNull AnalyticsConfig config,
                                   @NonNull ConnectionPool connectionPool) {
        // Apply sharable network client configs
        LoggingInterceptorFactory factory = new LoggingInterceptorFactory();
        // One dispatch timeout in seconds sets connect, write and read limits separately, so 30
        // allows up to 30 seconds for each phase.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(factory.interceptor(LoggingInterceptorType.CALL))
                .addNetworkInterceptor(factory.interceptor(LoggingInterceptorType.NETWORK))
                .connectionPool(connectionPool)
                .connectTimeout(config.getDispatchTimeoutSec(), TimeUnit.SECONDS)
                .writeTimeout(config.getDispatchTimeoutSec(), TimeUnit.SECONDS)
                .readTimeout(config.getDispatchTimeoutSec(), TimeUnit.SECONDS);

        // Without a configured proxy the builder keeps OkHttp's default proxy selection.
        if (config.getDispatchProxy() != null) {
            builder.proxy(config.getDispatchProxy());
        }

        // Added after the logging network interceptor, so it runs after that logger on each
        // outgoing request.
        if (config.getDispatchInterceptor() != null) {
            builder.addNetworkInterceptor(config.getDispatchInterceptor());
        }

        return builder.build();
    }

    @NonNull
    public String userAgent(@NonNull AnalyticsConfig config) {
        // The product token is fixed as "Analytics" with the library version, and the app id, name
        // and version come from the config.
        return new UserAgent.Builder("Analytics", AnalyticsVersion.asString())
                .setAppId(config.getAppId())
                .setAppName(config.getAppName())
                .setAppVersion(config.getAppVersion())
                .build()
                .toString();
    }
}

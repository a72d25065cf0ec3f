/*
 * Tagged configuration that Analytics.setConfig accepts and Analytics.currentConfig returns. It
 * covers the API key and app identity, how dispatches reach the server (endpoint, authenticator,
 * CRL check policy, proxy, interceptor, timeout, dispatcher version), and limits on batch size,
 * delay and the local queue. Every setter returns an AnalyticsConfig, so calls can be chained.
 * Getters marked nullable may return null, while the CRL check policy and dispatcher version are
 * annotated non-null.
 */
package com.draratro.csx.quiver.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.http.CrlCheckPolicy;
import com.draratro.csx.quiver.core.http.HttpAuthenticator;

import java.net.Proxy;
import java.net.URL;

import okhttp3.Interceptor;

public interface AnalyticsConfig extends Taggable {

    @Nullable
    String getApiKey();

    @Nullable
    String getAppId();

    @Nullable
    String getAppName();

    @Nullable
    String getAppVersion();

    @Nullable
    HttpAuthenticator getDispatchAuthenticator();

    @NonNull
    CrlCheckPolicy getDispatchCrlCheckPolicy();

    int getDispatchDelayMaxSec();

    @Nullable
    URL getDispatchEndpoint();

    @Nullable
    Interceptor getDispatchInterceptor();

    int getDispatchPayloadCountMax();

    long getDispatchPayloadSizeMax();

    @Nullable
    Proxy getDispatchProxy();

    int getDispatchTimeoutSec();

    @NonNull
    AnalyticsDispatcherVersion getDispatcherVersion();

    int getLocalDispatchTriggerCount();

    long getLocalQueueSizeMax();

    @NonNull
    AnalyticsConfig setApiKey(@NonNull String apiKey);

    @NonNull
    AnalyticsConfig setAppId(@NonNull String appId);

    @NonNull
    AnalyticsConfig setAppName(@NonNull String appName);

    @NonNull
    AnalyticsConfig setAppVersion(@NonNull String appVersion);

    @NonNull
    AnalyticsConfig setDispatchAuthenticator(@NonNull HttpAuthenticator authenticator);

    @NonNull
    AnalyticsConfig setDispatchCrlCheckPolicy(@NonNull CrlCheckPolicy crlCheckPolicy);

    @NonNull
    AnalyticsConfig setDispatchDelayMaxSec(int delayMaxSec);

    @NonNull
    AnalyticsConfig setDispatchEndpoint(@NonNull URL dispatchEndpoint);

    /**
     * Accepts null, unlike the other setters apart from setDispatchProxy.
     */
    @NonNull
    AnalyticsConfig setDispatchInterceptor(@Nullable Interceptor interceptor);

    @NonNull
    AnalyticsConfig setDispatchPayloadCountMax(int payloadCountMax);

    @NonNull
    AnalyticsConfig setDispatchPayloadSizeMax(long payloadSizeMax);

    @NonNull
    AnalyticsConfig setDispatchProxy(@Nullable Proxy proxy);

    @NonNull
    AnalyticsConfig setDispatchTimeoutSec(int timeoutSec);

    @NonNull
    AnalyticsConfig setDispatcherVersion(@NonNull AnalyticsDispatcherVersion dispatcherVersion);

    @NonNull
    AnalyticsConfig setLocalDispatchTriggerCount(int localDispatchTriggerCount);

    @NonNull
    AnalyticsConfig setLocalQueueSizeMax(long localQueueSizeMax);
}

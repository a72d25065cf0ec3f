/*
 * Holds the per-tag settings the analytics tasks read, such as the local queue byte limit and the
 * dispatch trigger count used when a log is stored. Each field starts from a default constant or
 * null and changes only through the chained setters. Each setter validates its argument with
 * checkArgument before assigning, so a rejected call leaves the earlier value in place. The
 * copying constructors instead take every value of another config as is, without those checks, and
 * bind it to a given tag.
 */
package com.draratro.csx.quiver.analytics.internal.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsDispatcherVersion;
import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalArgumentException;
import com.draratro.csx.quiver.core.http.CrlCheckPolicy;
import com.draratro.csx.quiver.core.http.HttpAuthenticator;

import java.net.Proxy;
import java.net.URL;

import okhttp3.Interceptor;

/**
 * {@link AnalyticsConfig} of one tag. Setters check their values and throw
 * {@link AnalyticsIllegalArgumentException} for values out of range.
 */
public class TaggedAnalyticsConfig implements AnalyticsConfig {
    private static final String TAG = TaggedAnalyticsConfig.class.getSimpleName();

    /** Defaults: no delayed dispatch, no automatic dispatch by count. */
    public static final int DEFAULT_DISPATCH_DELAY_MAX_SEC = 0;
    /**
     * Default for getDispatchPayloadCountMax; its setter accepts only values of at least 1.
     */
    public static final int DEFAULT_DISPATCH_PAYLOAD_COUNT_MAX = 100;
    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final long DEFAULT_DISPATCH_PAYLOAD_SIZE_MAX = 1024L * 1024L;
    /**
     * Sixty seconds; the setter accepts only values above zero.
     */
    public static final int DEFAULT_DISPATCH_TIMEOUT_SEC = 60;
    /**
     * AnalyticsTrackerTask dispatches when count >= this value, and an int count can only meet
     * Integer.MAX_VALUE by equalling it.
     */
    public static final int DEFAULT_LOCAL_DISPATCH_TRIGGER_COUNT = Integer.MAX_VALUE;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. AnalyticsTrackerTask passes this to the log store as
     * the tag's byte limit, so a single log above it is dropped.
     */
    public static final long DEFAULT_LOCAL_QUEUE_SIZE_MAX = 10L * 1024L * 1024L;

    private final String mTag;
    /**
     * The app fields, key, endpoint and authenticator start as null until set, so their getters
     * may return null.
     */
    private String mApiKey;
    private String mAppId;
    private String mAppName;
    private String mAppVersion;
    private HttpAuthenticator mDispatchAuthenticator;
    /**
     * Starts non-null, and setDispatchCrlCheckPolicy refuses null.
     */
    private CrlCheckPolicy mDispatchCrlCheckPolicy = CrlCheckPolicy.NO_CHECK;
    private int mDispatchDelayMaxSec = DEFAULT_DISPATCH_DELAY_MAX_SEC;
    private URL mDispatchEndpoint;
    private Interceptor mDispatchInterceptor;
    private int mDispatchPayloadCountMax = DEFAULT_DISPATCH_PAYLOAD_COUNT_MAX;
    private long mDispatchPayloadSizeMax = DEFAULT_DISPATCH_PAYLOAD_SIZE_MAX;
    private Proxy mDispatchProxy;
    private int mDispatchTimeoutSec = DEFAULT_DISPATCH_TIMEOUT_SEC;
    /**
     * Default dispatcher version; its setter also refuses null.
     */
    private AnalyticsDispatcherVersion mDispatcherVersion = AnalyticsDispatcherVersion.V1;
    private int mLocalDispatchTriggerCount = DEFAULT_LOCAL_DISPATCH_TRIGGER_COUNT;
    private long mLocalQueueSizeMax = DEFAULT_LOCAL_QUEUE_SIZE_MAX;

    public TaggedAnalyticsConfig(@NonNull String tag) {
        mTag = tag;
    }

    /**
     * Delegates to the copying constructor with the source's own tag. The result is a separate
     * config whose later setter calls do not change the source. Objects such as the URL, proxy and
     * authenticator are shared, not duplicated.
     */
    public TaggedAnalyticsConfig(@NonNull TaggedAnalyticsConfig config) {
        this(config.getTag(), config);
    }

    /**
     * A copy of every setting of the given config, bound to the given tag.
     */
    public TaggedAnalyticsConfig(@NonNull String tag, @NonNull AnalyticsConfig config) {
        // Values are assigned directly rather than through the setters, so they skip the range and
        // null checks. For example, a source that returns 0 for the trigger count is kept as 0.
        mTag = tag;
        mApiKey = config.getApiKey();
        mAppId = config.getAppId();
        mAppName = config.getAppName();
        mAppVersion = config.getAppVersion();
        mDispatchAuthenticator = config.getDispatchAuthenticator();
        mDispatchCrlCheckPolicy = config.getDispatchCrlCheckPolicy();
        mDispatchDelayMaxSec = config.getDispatchDelayMaxSec();
        mDispatchEndpoint = config.getDispatchEndpoint();
        mDispatchInterceptor = config.getDispatchInterceptor();
        mDispatchPayloadCountMax = config.getDispatchPayloadCountMax();
        mDispatchPayloadSizeMax = config.getDispatchPayloadSizeMax();
        mDispatchProxy = config.getDispatchProxy();
        mDispatchTimeoutSec = config.getDispatchTimeoutSec();
        mDispatcherVersion = config.getDispatcherVersion();
        mLocalDispatchTriggerCount = config.getLocalDispatchTriggerCount();
        mLocalQueueSizeMax = config.getLocalQueueSizeMax();
    }

    /**
     * Shared by every validating setter: logs an error and throws
     * AnalyticsIllegalArgumentException naming the setting, so on failure the setter never reaches
     * its field assignment.
     */
    private static void checkArgument(boolean valid, @NonNull String name, @Nullable Object value) {
        if (!valid) {
            // String.valueOf turns a null value into the text null, so a null argument is reported
            // without a NullPointerException.
            AnalyticsLogger.getInstance().e(TAG, "Invalid %s: [%s].", name, String.valueOf(value));
            throw new AnalyticsIllegalArgumentException("Invalid " + name + ": " + value);
        }
    }

    @NonNull
    @Override
    public String getTag() {
        return mTag;
    }

    @Nullable
    @Override
    public String getApiKey() {
        return mApiKey;
    }

    @Nullable
    @Override
    public String getAppId() {
        return mAppId;
    }

    @Nullable
    @Override
    public String getAppName() {
        return mAppName;
    }

    @Nullable
    @Override
    public String getAppVersion() {
        return mAppVersion;
    }

    @Nullable
    @Override
    public HttpAuthenticator getDispatchAuthenticator() {
        return mDispatchAuthenticator;
    }

    @NonNull
    @Override
    public CrlCheckPolicy getDispatchCrlCheckPolicy() {
        return mDispatchCrlCheckPolicy;
    }

    @Override
    public int getDispatchDelayMaxSec() {
        return mDispatchDelayMaxSec;
    }

    @Nullable
    @Override
    public URL getDispatchEndpoint() {
        return mDispatchEndpoint;
    }

    @Nullable
    @Override
    public Interceptor getDispatchInterceptor() {
        return mDispatchInterceptor;
    }

    @Override
    public int getDispatchPayloadCountMax() {
        return mDispatchPayloadCountMax;
    }

    @Override
    public long getDispatchPayloadSizeMax() {
        return mDispatchPayloadSizeMax;
    }

    @Nullable
    @Override
    public Proxy getDispatchProxy() {
        return mDispatchProxy;
    }

    @Override
    public int getDispatchTimeoutSec() {
        return mDispatchTimeoutSec;
    }

    @NonNull
    @Override
    public AnalyticsDispatcherVersion getDispatcherVersion() {
        return mDispatcherVersion;
    }

    @Override
    public int getLocalDispatchTriggerCount() {
        return mLocalDispatchTriggerCount;
    }

    @Override
    public long getLocalQueueSizeMax() {
        return mLocalQueueSizeMax;
    }

    @NonNull
    @Override
    public AnalyticsConfig setApiKey(@NonNull String apiKey) {
        // The annotation does not stop Java callers passing null; this check does, at run time,
        // and the same holds for the other non-null setters.
        checkArgument(apiKey != null, "apiKey", apiKey);
        mApiKey = apiKey;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setAppId(@NonNull String appId) {
        checkArgument(appId != null, "appId", appId);
        mAppId = appId;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setAppName(@NonNull String appName) {
        checkArgument(appName != null, "appName", appName);
        mAppName = appName;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setAppVersion(@NonNull String appVersion) {
        checkArgument(appVersion != null, "appVersion", appVersion);
        mAppVersion = appVersion;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setDispatchAuthenticator(@NonNull HttpAuthenticator authenticator) {
        checkArgument(authenticator != null, "dispatchAuthenticator", authenticator);
        mDispatchAuthenticator = authenticator;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setDispatchCrlCheckPolicy(@NonNull CrlCheckPolicy crlCheckPolicy) {
        checkArgument(crlCheckPolicy != null, "dispatchCrlCheckPolicy", crlCheckPolicy);
        mDispatchCrlCheckPolicy = crlCheckPolicy;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setDispatchDelayMaxSec(int delayMaxSec) {
        // Zero is allowed and turns delayed dispatch off, since AnalyticsTrackerTask schedules a
        // delayed task only for values above zero; negative values throw.
        checkArgument(delayMaxSec >= 0, "dispatchDelayMaxSec", delayMaxSec);
        mDispatchDelayMaxSec = delayMaxSec;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setDispatchEndpoint(@NonNull URL dispatchEndpoint) {
        checkArgument(dispatchEndpoint != null, "dispatchEndpoint", dispatchEndpoint);
        mDispatchEndpoint = dispatchEndpoint;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setDispatchInterceptor(@Nullable Interceptor interceptor) {
        // Null is accepted here to remove an interceptor, unlike the checked setters.
        mDispatchInterceptor = interceptor;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setDispatchPayloadCountMax(int payloadCountMax) {
        // Zero or a negative count throws; the payload size setter below applies the same rule.
        checkArgument(payloadCountMax > 0, "dispatchPayloadCountMax", payloadCountMax);
        mDispatchPayloadCountMax = payloadCountMax;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setDispatchPayloadSizeMax(long payloadSizeMax) {
        checkArgument(payloadSizeMax > 0, "dispatchPayloadSizeMax", payloadSizeMax);
        mDispatchPayloadSizeMax = payloadSizeMax;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setDispatchProxy(@Nullable Proxy proxy) {
        // Null is accepted, clearing the proxy.
        mDispatchProxy = proxy;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setDispatchTimeoutSec(int timeoutSec) {
        checkArgument(timeoutSec > 0, "dispatchTimeoutSec", timeoutSec);
        mDispatchTimeoutSec = timeoutSec;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setDispatcherVersion(@NonNull AnalyticsDispatcherVersion dispatcherVersion) {
        checkArgument(dispatcherVersion != null, "dispatcherVersion", dispatcherVersion);
        mDispatcherVersion = dispatcherVersion;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setLocalDispatchTriggerCount(int localDispatchTriggerCount) {
        // Must be at least 1. With 1, every stored log makes AnalyticsTrackerTask queue a
        // dispatch, since the count after a successful add is at least 1.
        checkArgument(localDispatchTriggerCount > 0, "localDispatchTriggerCount", localDispatchTriggerCount);
        mLocalDispatchTriggerCount = localDispatchTriggerCount;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setLocalQueueSizeMax(long localQueueSizeMax) {
        // Must be above zero; AnalyticsTrackerTask hands it to the log store. For example, with
        // 100 a 120-byte log is refused outright, while a 30-byte log added to 90 stored bytes
        // first evicts the oldest rows.
        checkArgument(localQueueSizeMax > 0, "localQueueSizeMax", localQueueSizeMax);
        mLocalQueueSizeMax = localQueueSizeMax;
        return this;
    }
}

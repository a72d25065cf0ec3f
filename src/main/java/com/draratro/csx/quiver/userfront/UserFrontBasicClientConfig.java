/*
 * Holds the settings for UserFrontBasicClient, created through the nested Builder, whose setters
 * reject invalid values when set and whose build checks that api key, app id, app name, app
 * version and base URL were all supplied. The private constructor copies the builder fields once,
 * so later builder changes do not reach a config already built. Proxy, interceptor, timeout and
 * cache size are optional, and UserFrontBasicClient reads them when it assembles its OkHttpClient.
 * toString renders every field, api key included, as indented JSON nested under the class name.
 */
package com.draratro.csx.quiver.userfront;

import com.draratro.csx.quiver.core.common.util.StringUtil;
import com.draratro.csx.quiver.userfront.exception.UserFrontIllegalArgumentException;
import com.draratro.csx.quiver.userfront.exception.UserFrontIllegalStateException;

import androidx.annotation.NonNull;

import okhttp3.Interceptor;

import java.net.Proxy;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config for basic usage
 */
public class UserFrontBasicClientConfig {
    public static final String TAG = UserFrontBasicClientConfig.class.getSimpleName();

    public final String mApiKey;
    public final String mAppId;
    public final String mAppName;
    public final String mAppVersion;
    public final URL mUserFrontBaseUrl;
    public final Proxy mHttpProxy;
    /**
     * The builder defaults this to 60 and its setter rejects 0 or less.
     */
    public final int mHttpTimeoutSec;
    /**
     * Values of 0 or below leave the HTTP cache off when the client builds its OkHttpClient.
     */
    public final long mHttpCacheSizeMax;
    public final Interceptor mHttpInterceptor;

    /**
     * Never null in a built config, because build throws when the key is missing; the same holds
     * for app id, name and version below.
     */
    @NonNull
    public String getApiKey() {
        return mApiKey;

    }

    @NonNull
    public String getAppId() {
        return mAppId;
    }

    @NonNull
    public String getAppName() {
        return mAppName;
    }

    @NonNull
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Non-null for the same reason: build refuses a config without a base URL.
     */
    @NonNull
    public URL getBaseUrl() {
        return mUserFrontBaseUrl;
    }

    /**
     * Null when no proxy was set, in which case the client leaves OkHttp's proxy setting
     * untouched.
     */
    @androidx.annotation.Nullable
    public Proxy getHttpProxy() {
        return mHttpProxy;
    }

    public int getHttpTimeoutSec() {
        return mHttpTimeoutSec;
    }


    public long getHttpCacheSizeMax() {
        return mHttpCacheSizeMax;
    }

    /**
     * Null when none was set; otherwise the client adds it as a network interceptor.
     */
    @androidx.annotation.Nullable
    public Interceptor getHttpInterceptor() {
        return mHttpInterceptor;

    }

    @Override
    public String toString() {
        // Taken first so the JSONException fallback is the default Object representation.
        final String superToString = super.toString();

        try {
            final JSONObject shellJson = new JSONObject();

            final JSONObject coreJson = new JSONObject();
            // String.valueOf turns a null field into the text "null", so every key stays present;
            // JSONObject.put with a null value would remove the key instead.
            coreJson.put("api_key", String.valueOf(mApiKey));
            coreJson.put("app_id", String.valueOf(mAppId));
            coreJson.put("app_name", String.valueOf(mAppName));
            coreJson.put("app_version", String.valueOf(mAppVersion));
            coreJson.put("base_url", String.valueOf(mUserFrontBaseUrl));
            coreJson.put("http_proxy", String.valueOf(mHttpProxy));
            coreJson.put("http_timeout", String.valueOf(mHttpTimeoutSec));
            coreJson.put("http_cache_size_max", String.valueOf(mHttpCacheSizeMax));
            coreJson.put("http_interceptor", String.valueOf(mHttpInterceptor));

            // Wrapping under the runtime class name yields output like
            // {"UserFrontBasicClientConfig": {"api_key": ...}}.
            shellJson.put(getClass().getSimpleName(), coreJson);

            // Indent of 4 spaces per level for multi-line output.
            return shellJson.toString(4);
        } catch (JSONException e) {
            return superToString;
        }
    }

    /**
     * This should be created by Builder only.
     *
     * @param builder builder instance.
     */
    private UserFrontBasicClientConfig(@NonNull Builder builder) {
        // Plain field copies; the required values were already checked in Builder.build.
        mApiKey = builder.mApiKey;
        mAppId = builder.mAppId;
        mAppName = builder.mAppName;
        mAppVersion = builder.mAppVersion;
        mUserFrontBaseUrl = builder.mUserFrontBaseUrl;
        mHttpProxy = builder.mHttpProxy;
        mHttpTimeoutSec = builder.mHttpTimeoutSec;
        mHttpCacheSizeMax = builder.mHttpCacheSizeMax;
        mHttpInterceptor = builder.mHttpInterceptor;

    }

    /**
     * Builder for UserFrontBasicClientConfig
     */
    public static class Builder {
        public String mApiKey;
        public String mAppId;
        public String mAppName;
        public String mAppVersion;
        public URL mUserFrontBaseUrl;
        public Proxy mHttpProxy;
        /**
         * Same value as UserFrontConstants.Defaults.HTTP_TIMEOUT_SEC, written here as a literal.
         */
        public int mHttpTimeoutSec = 60;
        /**
         * 0 means no HTTP cache.
         */
        public long mHttpCacheSizeMax = 0;
        public Interceptor mHttpInterceptor;

        /**
         * Build this config
         *
         * @return UserFrontBasicClientConfig instance
         */
        @NonNull
        public UserFrontBasicClientConfig build() {
            // Checks run in this order, so with several values missing the exception names the api
            // key first.
            if (mApiKey == null) {
                final String message = "Failed to build UserFrontBasicClientConfig. Application's api key is not set.";
                UserFrontLogger.getInstance().e(TAG, message);
                throw new UserFrontIllegalStateException("Application's api key should be set.");
            }
            if (mAppId == null) {
                final String message = "Failed to build UserFrontBasicClientConfig. Application's id is not set.";
                UserFrontLogger.getInstance().e(TAG, message);
                throw new UserFrontIllegalStateException("Application's id should be set.");
            }
            if (mAppName == null) {
                final String message = "Failed to build UserFrontBasicClientConfig. Application's name is not set.";
                UserFrontLogger.getInstance().e(TAG, message);
                throw new UserFrontIllegalStateException("Application's name should be set.");
            }
            if (mAppVersion == null) {
                final String message = "Failed to build UserFrontBasicClientConfig. Application's version is not set.";
                UserFrontLogger.getInstance().e(TAG, message);
                throw new UserFrontIllegalStateException("Application's version should be set.");
            }

            // Proxy, timeout, cache size and interceptor are not checked here, since each has a
            // usable default or may stay null.
            if (mUserFrontBaseUrl == null) {
                final String message = "Failed to build UserFrontBasicClientConfig. UserFront api base url is not set.";
                UserFrontLogger.getInstance().e(TAG, message);
                throw new UserFrontIllegalStateException("UserFront api base url should be set.");
            }

            return new UserFrontBasicClientConfig(this);
        }

        /**
         * Set api key
         */
        @NonNull
        public Builder setApiKey(@NonNull final String apiKey) {
            // The setter rejects bad values when they are set, while build rejects values that
            // were never set.
            if (StringUtil.isNullOrEmpty(apiKey)) {
                UserFrontLogger.getInstance().e(TAG, "apiKey is either null or empty.");
                throw new UserFrontIllegalArgumentException("apiKey cannot be null or empty.");
            }
            mApiKey = apiKey;
            return this;
        }

        /**
         * Set application id
         */
        @NonNull
        public Builder setAppId(@NonNull final String appId) {
            if (StringUtil.isNullOrEmpty(appId)) {
                UserFrontLogger.getInstance().e(TAG, "appId is either null or empty.");
                throw new UserFrontIllegalArgumentException("appId cannot be null or empty.");
            }
            mAppId = appId;
            return this;
        }

        /**
         * Set application name.
         */
        @NonNull
        public Builder setAppName(@NonNull final String appName) {
            if (StringUtil.isNullOrEmpty(appName)) {
                UserFrontLogger.getInstance().e(TAG, "appName is either null or empty.");
                throw new UserFrontIllegalArgumentException("appName cannot be null or empty.");
            }
            mAppName = appName;
            return this;
        }

        /**
         * Set application version.
         */
        @NonNull
        public Builder setAppVersion(@NonNull final String appVersion) {
            if (StringUtil.isNullOrEmpty(appVersion)) {
                UserFrontLogger.getInstance().e(TAG, "appVersion is either null or empty.");
                throw new UserFrontIllegalArgumentException("appVersion cannot be null or empty.");
            }
            mAppVersion = appVersion;
            return this;
        }

        /**
         * Set UserFront api base URL.
         */
        @NonNull
        public Builder setBaseUrl(@NonNull final URL userFrontBaseUrl) {
            if (userFrontBaseUrl == null) {
                UserFrontLogger.getInstance().e(TAG, "userFrontBaseUrl is null.");
                throw new UserFrontIllegalArgumentException("userFrontBaseUrl cannot be null.");
            }
            mUserFrontBaseUrl = userFrontBaseUrl;
            return this;
        }

        /**
         * Set http request timeout in sec. Default is 60.
         */
        @NonNull
        public Builder setHttpTimeoutSec(int httpTimeoutSec) {
            // For example setHttpTimeoutSec(0) throws and the field keeps its previous value, 60
            // by default.
            if (httpTimeoutSec <= 0) {
                UserFrontLogger.getInstance().e(TAG, "httpTimeoutSec[%d] is invalid.", httpTimeoutSec);
                throw new UserFrontIllegalArgumentException("httpTimeoutSec should be greater than 0.");
            }

            mHttpTimeoutSec = httpTimeoutSec;
            return this;
        }

        /**
         * Set cache size max. Default is 0 (=cache none).
         */
        @NonNull
        public Builder setHttpCacheSizeMax(long cacheSizeBytes) {
            // Not validated: any value, negative included, is stored, and only values above 0 turn
            // the cache on.
            mHttpCacheSizeMax = cacheSizeBytes;
            return this;
        }


        /**
         * Set proxy to use.
         */
        @NonNull
        public Builder setHttpProxy(@androidx.annotation.Nullable Proxy httpProxy) {
            // Null is accepted and clears a proxy set earlier.
            mHttpProxy = httpProxy;
            return this;
        }


        /**
         * Set interceptor to use.
         */
        @NonNull
        public Builder setHttpInterceptor(@androidx.annotation.Nullable Interceptor httpInterceptor) {
            // Null is accepted and clears an interceptor set earlier.
            mHttpInterceptor = httpInterceptor;
            return this;
        }
    }
}

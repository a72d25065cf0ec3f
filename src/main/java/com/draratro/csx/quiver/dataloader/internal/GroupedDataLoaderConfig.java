/*
 * Exposes a LoaderConfig through the DataLoaderConfig interface without keeping any state of its
 * own. Getters pass straight through. Setters write into the same wrapped object and return this
 * for chaining. Most setters turn a LoaderIllegalArgumentException into a
 * DataLoaderIllegalArgumentException after logging an error line and a debug line with the cause's
 * message. setHttpInterceptor and setHttpProxy have no such handling and take null.
 * getLoaderConfig returns the wrapped instance itself, which GroupedDataLoader.setConfig passes on
 * to the loader.
 */
package com.draratro.csx.quiver.dataloader.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.http.CrlCheckPolicy;
import com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy;
import com.draratro.csx.quiver.dataloader.DataLoaderConfig;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalArgumentException;

import java.net.Proxy;

import okhttp3.Interceptor;

/**
 * データローダ設定クラスの実体。
 */
public class GroupedDataLoaderConfig implements DataLoaderConfig {

    private static final String TAG = GroupedDataLoaderConfig.class.getSimpleName();

    /**
     * All reads and writes go to this object, so changes made here are seen by anyone holding the
     * same LoaderConfig.
     */
    private final LoaderConfig mLoaderConfig;

    /**
     * Stores the reference as given; no null check is made.
     */
    public GroupedDataLoaderConfig(@NonNull final LoaderConfig loaderConfig) {
        mLoaderConfig = loaderConfig;
    }

    @Override
    @Nullable
    public String getAppId() {
        return mLoaderConfig.getAppId();
    }

    @Override
    @Nullable
    public String getAppName() {
        return mLoaderConfig.getAppName();
    }

    @Override
    @Nullable
    public String getAppVersion() {
        return mLoaderConfig.getAppVersion();
    }

    @Override
    @NonNull
    public String getDownloadDirPath() {
        return mLoaderConfig.getDownloadDirPath();
    }

    @Override
    @NonNull
    public String getGroup() {
        return mLoaderConfig.getGroup();
    }

    @Override
    @NonNull
    public HttpCacheUpdateCheckPolicy getHttpCacheUpdateCheckPolicy() {
        return mLoaderConfig.getHttpCacheUpdateCheckPolicy();
    }

    @Override
    @NonNull
    public CrlCheckPolicy getHttpCrlCheckPolicy() {
        return mLoaderConfig.getHttpCrlCheckPolicy();
    }

    @Override
    @Nullable
    public Interceptor getHttpInterceptor() {
        return mLoaderConfig.getHttpInterceptor();
    }

    @Override
    @Nullable
    public Proxy getHttpProxy() {
        return mLoaderConfig.getHttpProxy();
    }

    @Override
    public int getHttpTimeoutSec() {
        return mLoaderConfig.getHttpTimeoutSec();
    }

    @Override
    @NonNull
    public LoaderConfig getLoaderConfig() {
        // Returns the field itself, not a copy; GroupedDataLoader.setConfig sends this instance to
        // the loader.
        return mLoaderConfig;
    }

    @Override
    @NonNull
    public DataLoaderConfig setAppId(@NonNull final String appId) {
        // Any validation lives in LoaderConfig; its exception becomes the cause of the one
        // rethrown here, and the value is not applied when it throws.
        try {
            mLoaderConfig.setAppId(appId);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getInstance().e(TAG, "Failed to set appId.");
            DataLoaderLogger.getInstance().d(TAG, "Failed to set appId. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set appId.", e);
        }
        return this;
    }

    @Override
    @NonNull
    public DataLoaderConfig setAppName(@NonNull final String appName) {
        try {
            mLoaderConfig.setAppName(appName);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getInstance().e(TAG, "Failed to set appName.");
            DataLoaderLogger.getInstance().d(TAG, "Failed to set appName. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set appName.", e);
        }
        return this;
    }

    @Override
    @NonNull
    public DataLoaderConfig setAppVersion(@NonNull final String appVersion) {
        try {
            mLoaderConfig.setAppVersion(appVersion);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getInstance().e(TAG, "Failed to set appVersion.");
            DataLoaderLogger.getInstance().d(TAG, "Failed to set appVersion. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set appVersion.", e);
        }
        return this;
    }

    @Override
    @NonNull
    public DataLoaderConfig setDownloadDirPath(@NonNull final String downloadDirPath) {
        try {
            // The path is handed over unchanged; whether it must exist or be writable is up to
            // LoaderConfig's check.
            mLoaderConfig.setDownloadDirPath(downloadDirPath);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getInstance().e(TAG, "Failed to set downloadDirPath.");
            DataLoaderLogger.getInstance().d(TAG, "Failed to set downloadDirPath. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set downloadDirPath.", e);
        }
        return this;
    }

    @Override
    @NonNull
    public DataLoaderConfig setHttpCacheUpdateCheckPolicy(@NonNull final HttpCacheUpdateCheckPolicy cacheUpdateCheckPolicy) {
        try {
            // Declared @NonNull but not checked here, so a null policy reaches LoaderConfig as is.
            mLoaderConfig.setHttpCacheUpdateCheckPolicy(cacheUpdateCheckPolicy);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getInstance().e(TAG, "Failed to set cacheUpdateCheckPolicy.");
            DataLoaderLogger.getInstance().d(TAG, "Failed to set cacheUpdateCheckPolicy. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set cacheUpdateCheckPolicy.", e);
        }
        return this;
    }

    @Override
    @NonNull
    public DataLoaderConfig setHttpCrlCheckPolicy(@NonNull final CrlCheckPolicy crlCheckPolicy) {
        try {
            mLoaderConfig.setHttpCrlCheckPolicy(crlCheckPolicy);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getInstance().e(TAG, "Failed to set httpCrlCheckPolicy.");
            DataLoaderLogger.getInstance().d(TAG, "Failed to set httpCrlCheckPolicy. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set httpCrlCheckPolicy.", e);
        }
        return this;
    }

    @Override
    @NonNull
    public DataLoaderConfig setHttpInterceptor(@Nullable final Interceptor interceptor) {
        // No exception handling, so null clears the interceptor or is rejected entirely by
        // LoaderConfig.
        mLoaderConfig.setHttpInterceptor(interceptor);
        return this;
    }

    @Override
    @NonNull
    public DataLoaderConfig setHttpProxy(@Nullable final Proxy proxy) {
        // Like the interceptor setter, this passes null straight through with no translation.
        mLoaderConfig.setHttpProxy(proxy);
        return this;
    }

    @Override
    @NonNull
    public DataLoaderConfig setHttpTimeoutSec(final int timeoutSec) {
        try {
            // Any range rule for the timeout in seconds belongs to LoaderConfig; a rejected value
            // surfaces as DataLoaderIllegalArgumentException.
            mLoaderConfig.setHttpTimeoutSec(timeoutSec);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getInstance().e(TAG, "Failed to set httpTimeoutSec.");
            DataLoaderLogger.getInstance().d(TAG, "Failed to set httpTimeoutSec. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set httpTimeoutSec.", e);
        }
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        // Gives the runtime class name, so a subclass prints its own name, followed by the wrapped
        // config's own text, for example "GroupedDataLoaderConfig: LoaderConfig=" plus that text.
        return getClass().getSimpleName()
                + ": "
                + "LoaderConfig=" + mLoaderConfig.toString();
    }
}

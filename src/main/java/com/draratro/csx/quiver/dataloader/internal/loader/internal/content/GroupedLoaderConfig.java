/*
 * Holds the settings of one loader group: the app's id, name and version, the download directory,
 * and the HTTP options (cache update check, CRL check, interceptor, proxy, timeout). The context
 * constructor sets the default download directory, and the two policies and the timeout start from
 * LoaderConstants.Defaults. Every setter returns this so calls can be chained. Each setter that
 * validates calls checkArgument before it assigns, so a rejected value leaves the field as it was.
 * The copy constructor copies each field, so the copy shares the same interceptor and proxy
 * objects.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.util.StringUtil;
import com.draratro.csx.quiver.core.http.CrlCheckPolicy;
import com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConstants;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalArgumentException;

import java.io.File;
import java.net.Proxy;

import okhttp3.Interceptor;

/**
 * {@link LoaderConfig} of one loader group. Downloads go below the app's files directory unless
 * another directory is set.
 */
public class GroupedLoaderConfig implements LoaderConfig {
    /**
     * Tag under which checkArgument logs a rejected argument.
     */
    private static final String TAG = "GroupedLoaderConfig";

    /**
     * Final, so a group is fixed when the config is built; the copy constructor keeps the same
     * group.
     */
    private final String mGroup;
    /**
     * App id, name and version start null. Their setters refuse null and empty strings, so once a
     * value is set it can be replaced but not cleared.
     */
    private String mAppId;
    private String mAppName;
    private String mAppVersion;
    private String mDownloadDirPath;
    private HttpCacheUpdateCheckPolicy mHttpCacheUpdateCheckPolicy = LoaderConstants.Defaults.CACHE_UPDATE_CHECK_POLICY;
    private CrlCheckPolicy mHttpCrlCheckPolicy = LoaderConstants.Defaults.CRL_CHECK_POLICY;
    /**
     * Interceptor and proxy start null. They are the only fields whose setters accept null, which
     * clears them.
     */
    private Interceptor mHttpInterceptor;
    private Proxy mHttpProxy;
    /**
     * Timeout in seconds. setHttpTimeoutSec only accepts values above zero.
     */
    private int mHttpTimeoutSec = LoaderConstants.Defaults.HTTP_TIMEOUT_SEC;

    public GroupedLoaderConfig(@NonNull Context applicationContext, @NonNull String group) {
        mGroup = group;
        // Default download directory. If getFilesDir() is F, the path is F joined with
        // ROOT_PACKAGE_NAME, made absolute.
        mDownloadDirPath = new File(applicationContext.getFilesDir(), LoaderConstants.ROOT_PACKAGE_NAME).getAbsolutePath();
    }

    /**
     * Field-by-field copy. Later setter calls on either config leave the other unchanged, but the
     * interceptor and proxy objects themselves are shared.
     */
    public GroupedLoaderConfig(@NonNull GroupedLoaderConfig other) {
        mGroup = other.mGroup;
        mAppId = other.mAppId;
        mAppName = other.mAppName;
        mAppVersion = other.mAppVersion;
        mDownloadDirPath = other.mDownloadDirPath;
        mHttpCacheUpdateCheckPolicy = other.mHttpCacheUpdateCheckPolicy;
        mHttpCrlCheckPolicy = other.mHttpCrlCheckPolicy;
        mHttpInterceptor = other.mHttpInterceptor;
        mHttpProxy = other.mHttpProxy;
        mHttpTimeoutSec = other.mHttpTimeoutSec;
    }

    /**
     * Logs the argument name under TAG and then throws LoaderIllegalArgumentException. Setters
     * call this first, so a failed check aborts before any field changes.
     */
    private static void checkArgument(boolean valid, @NonNull String name) {
        if (!valid) {
            DataLoaderLogger.getInstance().e(TAG, "Invalid %s.", name);
            throw new LoaderIllegalArgumentException(name + " is invalid.");
        }
    }

    @NonNull
    @Override
    public String getGroup() {
        return mGroup;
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

    @NonNull
    @Override
    public String getDownloadDirPath() {
        return mDownloadDirPath;
    }

    @Override
    public HttpCacheUpdateCheckPolicy getHttpCacheUpdateCheckPolicy() {
        return mHttpCacheUpdateCheckPolicy;
    }

    @NonNull
    @Override
    public CrlCheckPolicy getHttpCrlCheckPolicy() {
        return mHttpCrlCheckPolicy;
    }

    @Nullable
    @Override
    public Interceptor getHttpInterceptor() {
        return mHttpInterceptor;
    }

    @Nullable
    @Override
    public Proxy getHttpProxy() {
        return mHttpProxy;
    }

    @Override
    public int getHttpTimeoutSec() {
        return mHttpTimeoutSec;
    }

    @NonNull
    @Override
    public LoaderConfig setAppId(@NonNull String appId) {
        // Null and empty strings both fail the StringUtil check and throw.
        checkArgument(!StringUtil.isNullOrEmpty(appId), "appId");
        mAppId = appId;
        return this;
    }

    @NonNull
    @Override
    public LoaderConfig setAppName(@NonNull String appName) {
        checkArgument(!StringUtil.isNullOrEmpty(appName), "appName");
        mAppName = appName;
        return this;
    }

    @NonNull
    @Override
    public LoaderConfig setAppVersion(@NonNull String appVersion) {
        checkArgument(!StringUtil.isNullOrEmpty(appVersion), "appVersion");
        mAppVersion = appVersion;
        return this;
    }

    @NonNull
    @Override
    public LoaderConfig setDownloadDirPath(@NonNull String dirPath) {
        // An empty path is rejected here. The path is not checked for existence or writability.
        checkArgument(!StringUtil.isNullOrEmpty(dirPath), "downloadDirPath");
        mDownloadDirPath = dirPath;
        return this;
    }

    @Override
    public LoaderConfig setHttpCacheUpdateCheckPolicy(@NonNull HttpCacheUpdateCheckPolicy policy) {
        // @NonNull is not enforced at runtime, so null is caught explicitly and turned into
        // LoaderIllegalArgumentException.
        checkArgument(policy != null, "httpCacheUpdateCheckPolicy");
        mHttpCacheUpdateCheckPolicy = policy;
        return this;
    }

    @Override
    public LoaderConfig setHttpCrlCheckPolicy(@NonNull CrlCheckPolicy policy) {
        checkArgument(policy != null, "httpCrlCheckPolicy");
        mHttpCrlCheckPolicy = policy;
        return this;
    }

    @NonNull
    @Override
    public LoaderConfig setHttpInterceptor(@Nullable Interceptor interceptor) {
        // Null is accepted and removes any interceptor set before.
        mHttpInterceptor = interceptor;
        return this;
    }

    @NonNull
    @Override
    public LoaderConfig setHttpProxy(@Nullable Proxy proxy) {
        mHttpProxy = proxy;
        return this;
    }

    @NonNull
    @Override
    public LoaderConfig setHttpTimeoutSec(int timeoutSec) {
        // For example, 30 is stored, while 0 or -5 throws and the previous timeout stays.
        checkArgument(timeoutSec > 0, "httpTimeoutSec");
        mHttpTimeoutSec = timeoutSec;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the group, the app identity, the download path and the timeout. The policies,
        // interceptor and proxy are left out.
        return "GroupedLoaderConfig{group=" + mGroup + ", appId=" + mAppId + ", appName=" + mAppName + ", appVersion=" + mAppVersion
                + ", downloadDirPath=" + mDownloadDirPath + ", httpTimeoutSec=" + mHttpTimeoutSec + "}";
    }
}

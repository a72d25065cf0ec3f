package com.draratro.csx.quiver.dataloader.internal.loader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Address of a resource on the loader server: base URL, domain, resource name and an optional
 * platform id. The metadata list of the resource is found at
 * {@code <base>/<domain>/<resource>[/<platform>]/metadata_list.json}.
 */
public class LoaderResourceUrl {

    private static final String METADATA_LIST_FILE = "metadata_list.json";

    private final String mBaseUrl;
    private final String mDomain;
    private final String mResourceName;
    @Nullable
    private String mPlatformId;

    public LoaderResourceUrl(@NonNull String baseUrl, @NonNull String domain, @NonNull String resourceName) {
        // A trailing slash on the base is dropped so that the parts join with single slashes.
        mBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        mDomain = domain;
        mResourceName = resourceName;
    }

    public LoaderResourceUrl(@NonNull LoaderResourceUrl other) {
        mBaseUrl = other.mBaseUrl;
        mDomain = other.mDomain;
        mResourceName = other.mResourceName;
        mPlatformId = other.mPlatformId;
    }

    @NonNull
    public String getBaseUrl() {
        return mBaseUrl;
    }

    @NonNull
    public String getDomain() {
        return mDomain;
    }

    @NonNull
    public String getResourceName() {
        return mResourceName;
    }

    @Nullable
    public String getPlatformId() {
        return mPlatformId;
    }

    public void setPlatformId(@Nullable String platformId) {
        mPlatformId = platformId;
    }

    /**
     * The resource's own path below the base URL: domain, resource name and platform id.
     */
    @NonNull
    public String getResourcePath() {
        return mDomain + "/" + mResourceName + (mPlatformId != null ? "/" + mPlatformId : "");
    }

    @NonNull
    public String getMetadataListUrl() {
        return mBaseUrl + "/" + getResourcePath() + "/" + METADATA_LIST_FILE;
    }

    @NonNull
    @Override
    public String toString() {
        return getMetadataListUrl();
    }
}

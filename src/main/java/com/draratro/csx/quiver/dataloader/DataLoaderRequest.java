package com.draratro.csx.quiver.dataloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.util.StringUtil;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalArgumentException;

import java.net.URL;

import okhttp3.Headers;

/**
 * DataLoaderRequest object contains data required for request execution.
 *
 * @note If you want to send a request with the same content, use Copy Constructor and setXxx().
 */

public class DataLoaderRequest
{
    private static final String TAG = DataLoaderRequest.class.getSimpleName();

    private final URL mBaseUrl;

    private final String mDomain;

    private final String mResourceName;

    private final URL mCertificateUrl;

    /**
     * These are the only mutable fields and stay null until set. Their setters reject null and
     * empty values, so once set they can be replaced but never cleared.
     */
    private String mPlatformId;

    private Headers mHeaders;

    /**
     * Request used to obtain metadata or data.
     *
     * @param baseUrl {@link URL} URL of server.
     * @param domain {@link String} Domain of server.
     * @param resourceName {@link String} Resource name.
     * @param certificateUrl {@link URL} Server specific certificate URL.
     */
    public DataLoaderRequest(
            @NonNull URL baseUrl,
            @NonNull String domain,
            @NonNull String resourceName,
            @NonNull URL certificateUrl)
    {
        // Arguments are checked in parameter order, so the first invalid one decides the message,
        // and each failure is logged before throwing. Empty strings fail like null, while URLs are
        // only null-checked.
        if (null == baseUrl) {
            DataLoaderLogger.getInstance().e(TAG, "baseUrl is null.");
            throw new DataLoaderIllegalArgumentException("baseUrl cannot be null.");
        }
        if (StringUtil.isNullOrEmpty(domain)) {
            DataLoaderLogger.getInstance().e(TAG, "domain is null or empty.");
            throw new DataLoaderIllegalArgumentException("domain cannot be null or empty.");
        }
        if (StringUtil.isNullOrEmpty(resourceName)) {
            DataLoaderLogger.getInstance().e(TAG, "resourceName is null or empty.");
            throw new DataLoaderIllegalArgumentException("resourceName cannot be null or empty.");
        }
        if (null == certificateUrl) {
            DataLoaderLogger.getInstance().e(TAG, "certificateUrl is null.");
            throw new DataLoaderIllegalArgumentException("certificateUrl cannot be null.");
        }

        mBaseUrl = baseUrl;

        mDomain = domain;

        mResourceName = resourceName;

        mCertificateUrl = certificateUrl;
    }

    /**
     * Copy constructor.
     *
     * @param template {@link DataLoaderRequest} Object to copy.
     */
    public DataLoaderRequest(@NonNull DataLoaderRequest template)
    {
        // No validation is done because the template's final fields already passed the main
        // constructor. A null template fails with a NullPointerException, not
        // DataLoaderIllegalArgumentException. The okhttp3 Headers are shared by reference. They
        // are immutable, so calling setCustomHeaders on the copy does not affect the template.
        mBaseUrl = template.mBaseUrl;

        mDomain = template.mDomain;

        mResourceName = template.mResourceName;

        mCertificateUrl = template.mCertificateUrl;

        mPlatformId = template.mPlatformId;

        mHeaders = template.mHeaders;
    }

    /**
     * Obtain the URL of the server.
     *
     * @return {@link URL} URL of server.
     */
    @NonNull
    public URL getBaseUrl()
    {
        return mBaseUrl;
    }

    /**
     * Obtain the domain of the server.
     *
     * @return {@link String} Domain of server.
     */
    @NonNull
    public String getDomain()
    {
        return mDomain;
    }

    /**
     * Obtain the name of resource.
     *
     * @return {@link String} Resource name.
     */
    @NonNull
    public String getResourceName()
    {
        return mResourceName;
    }

    /**
     * Obtain the URL of the server specific certificate.
     *
     * @return {@link URL} Certificate URL.
     */
    @NonNull
    public URL getCertificateUrl()
    {
        return mCertificateUrl;
    }

    /**
     * Obtain the platform id that was set.
     *
     * @deprecated Use setCustomHeaders() instead.
     *
     * @return Platform id.
     */
    @Nullable
    @Deprecated
    public String getPlatformId()
    {
        return mPlatformId;
    }

    /**
     * Set the platform id.
     *
     * @deprecated Use setCustomHeaders() instead.
     *
     * @param platformId Platform id.
     */
    @Deprecated
    public void setPlatformId(@NonNull String platformId)
    {
        // Follows the same rule as the constructor's strings: null or empty throws, and the
        // previous value is kept.
        if (StringUtil.isNullOrEmpty(platformId)) {
            DataLoaderLogger.getInstance().e(TAG, "platformId is null or empty.");
            throw new DataLoaderIllegalArgumentException("platformId cannot be null or empty.");
        }

        mPlatformId = platformId;
    }

    /**
     * Sets the headers of HTTP request messages.
     *
     * @param headers HTTP request headers.
     */

    public void setCustomHeaders(@NonNull Headers headers)
    {
        // Headers with zero entries are rejected just like null, so headers cannot be reset to
        // empty once set.
        if (null == headers || 0 == headers.size()) {
            DataLoaderLogger.getInstance().e(TAG, "headers is null or empty.");
            throw new DataLoaderIllegalArgumentException("headers cannot be null or empty.");
        }
        mHeaders = headers;
    }

    /**
     * Obtain the HTTP header that was set.
     *
     * @return {@link Headers} HTTP header.
     */
    @Nullable
    public Headers getCustomHeaders()
    {
        return mHeaders;
    }
}

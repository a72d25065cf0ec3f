/*
 * Mutable holder for a certificate's PEM text and its metadata: download URL, expiry epoch and
 * last-modified value. Each setter stores its argument unchanged and returns this, so one
 * LoaderCertificate can be filled in a single chained expression.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LoaderCertificate {
    private String mDownloadUrl;
    /**
     * Starts at -1 so an instance whose expiry was never set can be told apart, while the string
     * fields stay null until their setters run.
     */
    private long mExpiryDateEpoch = -1L;
    private String mLastModified;
    private String mPemCertificate;

    @Nullable
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public long getExpiryDateEpoch() {
        return mExpiryDateEpoch;
    }

    @Nullable
    public String getLastModified() {
        return mLastModified;
    }

    @Nullable
    public String getPemCertificate() {
        return mPemCertificate;
    }

    @NonNull
    public LoaderCertificate setDownloadUrl(@Nullable String downloadUrl) {
        mDownloadUrl = downloadUrl;
        return this;
    }

    @NonNull
    public LoaderCertificate setExpiryDateEpoch(long expiryDateEpoch) {
        mExpiryDateEpoch = expiryDateEpoch;
        return this;
    }

    @NonNull
    public LoaderCertificate setLastModified(@Nullable String lastModified) {
        mLastModified = lastModified;
        return this;
    }

    public LoaderCertificate setPemCertificate(@Nullable String pemCertificate) {
        mPemCertificate = pemCertificate;
        return this;
    }
}

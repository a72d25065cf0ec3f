/*
 * Mutable holder for the settings a downloader needs: app identity, download directory, resource
 * id, base and certificate URLs, and a timeout in seconds. Setters return the same instance, so a
 * config can be built in one chained expression. The copy constructor takes a snapshot, so later
 * setter calls on either object leave the other unchanged.
 */
package com.draratro.csx.bda.actionlog.internal.loader;

import androidx.annotation.NonNull;

public class ActionLogDownloaderConfig {

    private String mAppId;
    private String mAppName;
    private String mAppVersion;
    private String mDownloadDirPath;
    private String mResourceId;
    private String mBaseUrl;
    private String mCertificateUrl;
    /**
     * Stays 0 unless setTimeoutSec is called, and no range check is applied to the value given.
     */
    private int mTimeoutSec;

    /**
     * Leaves every String field null and the timeout at 0 until the chained setters fill them in.
     */
    public ActionLogDownloaderConfig() {
    }

    /**
     * Copies all eight values through the getters; Strings are immutable, so sharing the
     * references is enough to keep the copy independent of the source.
     */
    public ActionLogDownloaderConfig(@NonNull ActionLogDownloaderConfig config) {
        mAppId = config.getAppId();
        mAppName = config.getAppName();
        mAppVersion = config.getAppVersion();
        mDownloadDirPath = config.getDownloadDirPath();
        mTimeoutSec = config.getTimeoutSec();
        mResourceId = config.getResourceId();
        mBaseUrl = config.getBaseUrl();
        mCertificateUrl = config.getCertificateUrl();
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public String getCertificateUrl() {
        return mCertificateUrl;
    }

    public String getDownloadDirPath() {
        return mDownloadDirPath;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public int getTimeoutSec() {
        return mTimeoutSec;
    }

    /**
     * Each setter returns this, e.g. new
     * ActionLogDownloaderConfig().setAppId(id).setTimeoutSec(30) yields one configured instance.
     */
    public ActionLogDownloaderConfig setAppId(String appId) {
        mAppId = appId;
        return this;
    }

    public ActionLogDownloaderConfig setAppName(String appName) {
        mAppName = appName;
        return this;
    }

    public ActionLogDownloaderConfig setAppVersion(String appVersion) {
        mAppVersion = appVersion;
        return this;
    }

    public ActionLogDownloaderConfig setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
        return this;
    }

    public ActionLogDownloaderConfig setCertificateUrl(String certificateUrl) {
        mCertificateUrl = certificateUrl;
        return this;
    }

    public ActionLogDownloaderConfig setDownloadDirPath(String downloadDirPath) {
        mDownloadDirPath = downloadDirPath;
        return this;
    }

    public ActionLogDownloaderConfig setResourceId(String resourceId) {
        mResourceId = resourceId;
        return this;
    }

    public ActionLogDownloaderConfig setTimeoutSec(int timeoutSec) {
        mTimeoutSec = timeoutSec;
        return this;
    }
}

/*
 * DefaultConfigLoaderSettings is a mutable, plain implementation of ConfigLoaderSettings that
 * holds the app, framework, download, cache, timeout and URL settings. It can start empty or be
 * filled by copying every getter of another ConfigLoaderSettings. Each setter stores its value
 * unchanged and returns the same object, so settings can be built in one chained expression.
 * Getters return exactly what was last stored. No method checks ranges or null, so a value is only
 * as valid as the caller makes it.
 */
package com.draratro.csx.bda.actionlog.config.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings;

public class DefaultConfigLoaderSettings implements ConfigLoaderSettings {
    /**
     * Until a setter or the copy constructor assigns them, the String fields are null.
     */
    private String mAppId;
    private String mAppName;
    private String mAppVersion;
    private String mFrameworkName;
    private String mDownloadDirPath;
    private String mFrameworkVersion;

    /**
     * The setter names this value byteSize. It is stored as an int with no range check, so zero
     * and negative values are kept as given. It defaults to 0 when never set.
     */
    private int mCacheSizeMax;
    /**
     * The setter names this value timeoutMs, so it is in milliseconds. Like the cache size, it has
     * no range check and defaults to 0.
     */
    private int mConnectionTimeout;

    private String mBaseUrl;
    private String mCertificateUrl;

    /**
     * Leaves every String null and both ints 0 until setters are called.
     */
    public DefaultConfigLoaderSettings() {
    }

    public DefaultConfigLoaderSettings(@NonNull ConfigLoaderSettings settings) {
        mAppId = settings.getAppId();
        mAppName = settings.getAppName();
        mAppVersion = settings.getAppVersion();
        mFrameworkName = settings.getFrameworkName();
        mDownloadDirPath = settings.getDownloadDirPath();
        mFrameworkVersion = settings.getFrameworkVersion();

        mCacheSizeMax = settings.getCacheSizeMax();
        mConnectionTimeout = settings.getConnectionTimeout();

        mBaseUrl = settings.getBaseUrl();
        mCertificateUrl = settings.getCertificateUrl();
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#getAppId()
     */
    @Override
    public String getAppId() {
        // Getters return the field as stored, so a value that was never set comes back as null, or
        // 0 for the int getters.
        return mAppId;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#getAppName()
     */
    @Override
    public String getAppName() {
        return mAppName;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#getAppVersion()
     */
    @Override
    public String getAppVersion() {
        return mAppVersion;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#getBaseUrl()
     */
    @Override
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#getCacheSizeMax()
     */
    @Override
    public int getCacheSizeMax() {
        return mCacheSizeMax;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#getCertificateUrl()
     */
    @Override
    public String getCertificateUrl() {
        return mCertificateUrl;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#getConnectionTimeout()
     */
    @Override
    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#getDownloadDirPath()
     */
    @Override
    public String getDownloadDirPath() {
        return mDownloadDirPath;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#getFrameworkName()
     */
    @Override
    public String getFrameworkName() {
        return mFrameworkName;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#getFrameworkVersion()
     */
    @Override
    public String getFrameworkVersion() {
        return mFrameworkVersion;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#setAppId(java.lang.String)
     */
    @Override
    public ConfigLoaderSettings setAppId(String appId) {
        this.mAppId = appId;
        // The return type is the interface, so a chain stays typed as ConfigLoaderSettings. For
        // example, new DefaultConfigLoaderSettings().setAppId("a").setAppName("n") returns the
        // same object with both fields set.
        return this;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#setAppName(java.lang.String)
     */
    @Override
    public ConfigLoaderSettings setAppName(String appName) {
        this.mAppName = appName;
        return this;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#setAppVersion(java.lang.String)
     */
    @Override
    public ConfigLoaderSettings setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
        return this;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#setBaseUrl(java.lang.String)
     */
    @Override
    public ConfigLoaderSettings setBaseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
        return this;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#setCacheSizeMax(int)
     */
    @Override
    public ConfigLoaderSettings setCacheSizeMax(int byteSize) {
        // The value is stored exactly as passed. Any check that the size is positive has to happen
        // where it is used.
        this.mCacheSizeMax = byteSize;
        return this;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#setCertificateUrl(java.lang.String)
     */
    @Override
    public ConfigLoaderSettings setCertificateUrl(String certificateUrl) {
        this.mCertificateUrl = certificateUrl;
        return this;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#setConnectionTimeout(int)
     */
    @Override
    public ConfigLoaderSettings setConnectionTimeout(int timeoutMs) {
        // Stored in milliseconds with no conversion, so a value of 5000 is returned as 5000 by
        // getConnectionTimeout().
        this.mConnectionTimeout = timeoutMs;
        return this;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#setDownloadDirPath(java.lang.String)
     */
    @Override
    public ConfigLoaderSettings setDownloadDirPath(String downloadDirPath) {
        this.mDownloadDirPath = downloadDirPath;
        return this;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#setFrameworkName(java.lang.String)
     */
    @Override
    public ConfigLoaderSettings setFrameworkName(String frameworkName) {
        this.mFrameworkName = frameworkName;
        return this;
    }

    /* (非 Javadoc)
     * @see com.draratro.csx.bda.actionlog.config.ConfigLoaderSettings#setFrameworkVersion(java.lang.String)
     */
    @Override
    public ConfigLoaderSettings setFrameworkVersion(String frameworkVersion) {
        this.mFrameworkVersion = frameworkVersion;
        return this;
    }
}

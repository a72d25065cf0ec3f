package com.draratro.csx.bda.actionlog.config;

/**
 * Where and how the action log configuration of an app is loaded: the app, the framework, the
 * configuration and certificate URLs, the download directory, the cache size and the timeout.
 */
public interface ConfigLoaderSettings {

    String getAppId();

    String getAppName();

    String getAppVersion();

    String getBaseUrl();

    int getCacheSizeMax();

    String getCertificateUrl();

    int getConnectionTimeout();

    String getDownloadDirPath();

    String getFrameworkName();

    String getFrameworkVersion();

    ConfigLoaderSettings setAppId(String appId);

    ConfigLoaderSettings setAppName(String appName);

    ConfigLoaderSettings setAppVersion(String appVersion);

    ConfigLoaderSettings setBaseUrl(String baseUrl);

    ConfigLoaderSettings setCacheSizeMax(int byteSize);

    ConfigLoaderSettings setCertificateUrl(String certificateUrl);

    ConfigLoaderSettings setConnectionTimeout(int timeoutMs);

    ConfigLoaderSettings setDownloadDirPath(String downloadDirPath);

    ConfigLoaderSettings setFrameworkName(String frameworkName);

    ConfigLoaderSettings setFrameworkVersion(String frameworkVersion);
}

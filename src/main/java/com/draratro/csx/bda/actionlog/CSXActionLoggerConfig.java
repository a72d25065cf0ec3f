/*
 * Mutable holder of the settings JsonFormatActionLogger reads. The authenticator, app name and app
 * version go into the dispatcher configuration; the app name and version, service id and service
 * version go into every log; the two config URLs locate the configuration download. No setter
 * checks its value, and every field stays null until it is set.
 */
package com.draratro.csx.bda.actionlog;

import com.draratro.csx.bda.actionlog.auth.BdaAuthenticator;

/**
 * The settings of an action logger: the app it logs for, the service the logs belong to, the
 * authenticator of its requests and where its configuration is loaded from.
 */
public class CSXActionLoggerConfig {

    private BdaAuthenticator mAuthenticator;

    private String mAppId;

    private String mAppName;

    private String mAppVersion;

    private String mServiceId;

    private String mVersionOfService;

    /**
     * If this or the certificate URL is empty, no configuration is requested, and actions are
     * dropped unless a file stored on an earlier run was applied.
     */
    private String mConfigBaseUrl;

    private String mConfigCertificateUrl;

    public void setAuthenticator(BdaAuthenticator authenticator) {
        mAuthenticator = authenticator;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setServiceId(String serviceId) {
        mServiceId = serviceId;
    }

    public void setVersionOfService(String versionOfService) {
        mVersionOfService = versionOfService;
    }

    public void setConfigBaseUrl(String configBaseUrl) {
        mConfigBaseUrl = configBaseUrl;
    }

    public void setConfigCertificateUrl(String configCertificateUrl) {
        mConfigCertificateUrl = configCertificateUrl;
    }

    public BdaAuthenticator getAuthenticator() {
        return mAuthenticator;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public String getVersionOfService() {
        return mVersionOfService;
    }

    public String getConfigBaseUrl() {
        return mConfigBaseUrl;
    }

    public String getConfigCertificateUrl() {
        return mConfigCertificateUrl;
    }
}

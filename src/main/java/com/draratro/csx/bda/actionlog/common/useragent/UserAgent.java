/*
 * UserAgent builds the user agent string sent as "BDA (os osVersion; model)
 * moduleName/moduleVersion (appId; appName versionName)". The nested Builder collects eight
 * strings through chained setters, and build() copies them into a new UserAgent. toString() then
 * fills the template from those copies. A built UserAgent has no setters, so its text changes only
 * if a new instance is built.
 */
package com.draratro.csx.bda.actionlog.common.useragent;

/**
 * User Agent用のValueObject
 */
public class UserAgent {

    /**
     * User Agentのフォーマット： BDA (os osVersion; model) moduleName/moduleVersion (appId;
     * appName versionName)
     */
    private static final String USER_AGENT_STRING_TEMPLATE = "BDA (%s %s; %s) %s/%s (%s; %s %s)";

    private String mOs;

    private String mOsVersion;

    private String mModelName;

    private String mModuleName;

    private String mModuleVersion;

    private String mAppId;

    private String mAppName;

    private String mAppVersion;

    /**
     * The constructor is private, so a Builder is the only way to create an instance. The values
     * are copied when build() runs, so later setter calls on the same Builder do not change an
     * instance that already exists.
     */
    private UserAgent(Builder builder) {
        this.mOs = builder.mOs;
        this.mOsVersion = builder.mOsVersion;
        this.mModelName = builder.mModelName;
        this.mModuleName = builder.mModuleName;
        this.mModuleVersion = builder.mModuleVersion;
        this.mAppId = builder.mAppId;
        this.mAppName = builder.mAppName;
        this.mAppVersion = builder.mAppVersion;
    }

    @Override
    public String toString() {
        // The arguments must stay in the same order as the template's placeholders. A field that
        // was never set is null, and String.format prints it as "null". For example, os "Android",
        // osVersion "13", model "X1", module "log" "1.0", appId "a1", appName "App", appVersion
        // "2.0" gives "BDA (Android 13; X1) log/1.0 (a1; App 2.0)".
        return String.format(USER_AGENT_STRING_TEMPLATE, mOs, mOsVersion, mModelName, mModuleName, mModuleVersion, mAppId, mAppName, mAppVersion);
    }

    /**
     * {@link UserAgent} のBuilder 静的クラス
     */
    public static class Builder {

        private String mOs;

        private String mOsVersion;

        private String mModelName;

        private String mModuleName;

        private String mModuleVersion;

        private String mAppId;

        private String mAppName;

        private String mAppVersion;

        /**
         * 設定された値を元にインスタンスを生成する
         * 
         * @return インスタンス
         */
        public UserAgent build() {
            // The Builder can be reused. Each call returns a separate instance with the values set
            // at that moment.
            return new UserAgent(this);
        }

        /**
         * Each setter returns this so calls can be chained. No setter checks its input, so null or
         * empty strings are stored as given.
         */
        public Builder setAppId(String appId) {
            this.mAppId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.mAppName = appName;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.mAppVersion = appVersion;
            return this;
        }

        public Builder setModelName(String modelName) {
            this.mModelName = modelName;
            return this;
        }

        public Builder setModuleName(String moduleName) {
            this.mModuleName = moduleName;
            return this;
        }

        public Builder setModuleVersion(String moduleVersion) {
            this.mModuleVersion = moduleVersion;
            return this;
        }

        public Builder setOs(String os) {
            this.mOs = os;
            return this;
        }

        public Builder setOsVersion(String osVersion) {
            this.mOsVersion = osVersion;
            return this;
        }
    }
}

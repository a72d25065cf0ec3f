package com.draratro.csx.quiver.core.common.useragent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.CoreVersion;
import com.draratro.csx.quiver.core.common.util.SystemInfo;

/**
 * This class defines Quiver's User-Agent.
 *
 * User-Agent string format are below.
 * * "Quiver (system info) Core/[Core Version] [Framework Name]/[Framework Version] (app info)".
 *
 *
 * @see UserAgent#toString()
 */
public class UserAgent {

    /**
     * Project Name
     */
    private static final String PROJECT_NAME = "Quiver";

    /**
     * System information comment
     */
    @NonNull
    private final SystemInfoComment mSystemInfoComment;

    /**
     * Quiver project information(product name and product version)
     */
    @NonNull
    private final ProjectInfoProduct mProjectInfoProduct;

    /**
     * Client Application information comment
     */
    @NonNull
    private final AppInfoComment mAppInfoComment;

    /**
     * This is a Builder for building {@code UserAgent}.
     *
     * @see UserAgent#toString()
     */
    public static class Builder {

        /**
         * A string which quiver client uniquely generated. (default: "NA")
         */
        @Nullable
        private String mAppId;

        /**
         * Client name
         */
        @Nullable
        private String mAppName;

        /**
         * Client Version
         */
        @Nullable
        private String mAppVersion;

        /**
         * The name of Quiver Project.
         */
        @NonNull
        private final String mFrameworkName;

        /**
         * The version of Quiver Project.
         */
        @NonNull
        private final String mFrameworkVersion;

        /**
         * Constructor for a {@link Builder} instance.
         *
         * @param frameworkName    The name of Quiver project.
         * @param frameworkVersion The version of Quiver project.
         */
        public Builder(@NonNull final String frameworkName,
                       @NonNull final String frameworkVersion) {
            // The framework name and version are required and fixed here; the app fields are
            // optional and may stay null.
            this.mFrameworkName = frameworkName;
            this.mFrameworkVersion = frameworkVersion;
        }

        /**
         * Build {@link UserAgent} instance.
         *
         * @return The instance of {@link UserAgent}.
         */
        @NonNull
        public UserAgent build() {
            // Each call makes a new UserAgent from the builder's current values, so setters called
            // later do not change agents already built.
            return new UserAgent(this);
        }

        /**
         * Set app id.
         *
         * @param appId App id.
         * @return Builder instance.
         */
        @NonNull
        public Builder setAppId(@Nullable final String appId) {
            // A null or empty id is replaced by "NA" when the agent is built.
            this.mAppId = appId;
            return this;
        }

        /**
         * Set app name.
         *
         * @param appName App name.
         * @return Builder instance.
         */
        @NonNull
        public Builder setAppName(@Nullable final String appName) {
            this.mAppName = appName;
            return this;
        }

        /**
         * Set app version.
         *
         * @param appVersion App version.
         * @return Builder instance.
         */
        @NonNull
        public Builder setAppVersion(@Nullable final String appVersion) {
            this.mAppVersion = appVersion;
            return this;
        }
    }

    /**
     * Constructs an instance of {@link com.draratro.csx.quiver.core.common.useragent.UserAgent}.
     *
     * @param builder Builder instance.
     * @see Builder#build()
     */
    private UserAgent(@NonNull final Builder builder) {

        // System info is read once, at build time, so toString never queries it again and reports
        // the values read then.
        this.mSystemInfoComment = new SystemInfoComment(
                SystemInfo.getOsName(),
                SystemInfo.getOsVersion(),
                SystemInfo.getModelName());

        // The core product name is always "Core", and its version is the full core version string,
        // extension included.
        this.mProjectInfoProduct = new ProjectInfoProduct("Core", CoreVersion.asString(),
                builder.mFrameworkName, builder.mFrameworkVersion);

        this.mAppInfoComment = new AppInfoComment(builder.mAppId, builder.mAppName,
                builder.mAppVersion);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public String toString() {
        // Joins the four parts with single spaces, for example "Quiver (Android 4.4; SOT1)
        // Core/3.1.1-vtvs Fw/2.0 (NA)".
        return String.format("%s %s %s %s", PROJECT_NAME,
                mSystemInfoComment, mProjectInfoProduct, mAppInfoComment);
    }

}

package com.draratro.csx.quiver.core.common.useragent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.util.StringUtil;

/**
 * This class defines information of client application.
 *
 * @see AppInfoComment#toString()
 */
public class AppInfoComment {

    /**
     * String for set to appId if appId is null or empty.
     */
    private static final String DEFAULT_APPID = "NA";

    /**
     * A string which Quiver client uniquely generated.
     * (default:{@value DEFAULT_APPID})
     */
    @NonNull
    private final String mAppId;

    /**
     * Application name
     */
    @Nullable
    private final String mAppName;

    /**
     * Application version
     */
    @Nullable
    private final String mAppVersion;


    /**
     * Constructs an instance of this class with argument of information of client application.
     *
     * @param appId      A string which Quiver client uniquely generated.
     * @param appName    Name of Client Application.
     * @param appVersion Version of Client Application.
     */
    public AppInfoComment(@Nullable final String appId,
                          @Nullable final String appName,
                          @Nullable final String appVersion) {

        // A null or empty id falls back to "NA", so the id part is never empty. Name and version
        // are kept as given, null included.
        this.mAppId = StringUtil.isNullOrEmpty(appId) ? DEFAULT_APPID : appId;

        this.mAppName = appName;
        this.mAppVersion = appVersion;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public String toString() {
        // With id "abc", name "App" and version "1.0" this gives "(abc; App 1.0)". With neither
        // name nor version it gives "(abc)", and with only a version it gives "(abc; 1.0)".
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append('(').append(String.format("%s", mAppId));

        // The semicolon is written only when the name or the version is non-empty, so no dangling
        // "; " appears.
        if (!StringUtil.isNullOrEmpty(mAppName) || !StringUtil.isNullOrEmpty(mAppVersion)) {
            stringBuilder.append(';');
            if (!StringUtil.isNullOrEmpty(mAppName)) {
                stringBuilder.append(String.format(" %s", mAppName));
            }
            if (!StringUtil.isNullOrEmpty(mAppVersion)) {
                stringBuilder.append(String.format(" %s", mAppVersion));
            }
        }

        stringBuilder.append(')');

        return stringBuilder.toString();
    }
}

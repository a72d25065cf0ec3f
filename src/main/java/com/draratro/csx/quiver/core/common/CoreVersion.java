package com.draratro.csx.quiver.core.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.util.StringUtil;

/**
 * Core Library version information class.
 *
 */
public class CoreVersion {

    /**
     * Not used.
     */
    private CoreVersion() {
    }

    /**
     * Gets the Core Library semantic version string.
     *
     * @return Version string.
     */
    @NonNull
    public static String asString() {
        // Builds "major.minor.patch" and appends "-extension" only when an extension is set; with
        // the current build values this gives "3.1.1-vtvs".
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(CoreVersion.getMajor()).append('.')
                .append(CoreVersion.getMinor()).append('.')
                .append(CoreVersion.getPatch());
        // A null or empty extension adds no hyphen, so the result is then just
        // "major.minor.patch".
        if (!StringUtil.isNullOrEmpty(BuildConfig.PROJECT_VERSION_EXT)) {
            stringBuilder.append('-')
                    .append(BuildConfig.PROJECT_VERSION_EXT);
        }
        return stringBuilder.toString();
    }

    /**
     * Gets the Core Library semantic version's major component.
     *
     * @return "major" component of semantic version string.
     */
    @NonNull
    public static String getMajor() {
        return BuildConfig.PROJECT_VERSION_MAJOR;
    }

    /**
     * Gets the Core Library semantic version's minor component.
     *
     * @return {@code "minor"} a component of semantic version string.
     */
    @NonNull
    public static String getMinor() {
        return BuildConfig.PROJECT_VERSION_MINOR;
    }

    /**
     * Gets the Core Library semantic version's patch component.
     *
     * @return {@code "patch"} a component of semantic version string.
     */
    @NonNull
    public static String getPatch() {
        return BuildConfig.PROJECT_VERSION_PATCH;
    }

    /**
     * Gets the Core Library semantic version's extension component.
     *
     * @return {@code "extension"} component of semantic version string.
     */
    @Nullable
    public static String getExtension() {
        // An empty extension is reported as null, never as an empty string, so callers need only a
        // null check.
        return StringUtil.isNullOrEmpty(BuildConfig.PROJECT_VERSION_EXT) ?
                null : BuildConfig.PROJECT_VERSION_EXT;
    }

}

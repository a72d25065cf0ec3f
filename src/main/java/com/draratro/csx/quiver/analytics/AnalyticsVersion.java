/*
 * Builds the library version string from build-generated constants: major.minor.patch, plus a
 * hyphen and the extension only when getExtension() is non-null.
 */
package com.draratro.csx.quiver.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AnalyticsVersion {

    @NonNull
    public static String asString() {
        // With the BuildConfig values 3, 1, 1 and "vtvs", this yields "3.1.1-vtvs"; a null
        // extension would give "3.1.1".
        return getMajor() + "."
                + getMinor() + "."
                + getPatch()
                + (getExtension() == null ? "" : "-" + getExtension());
    }

    @Nullable
    public static String getExtension() {
        return BuildConfig.PROJECT_VERSION_EXT;
    }

    @NonNull
    public static String getMajor() {
        return BuildConfig.PROJECT_VERSION_MAJOR;
    }

    @NonNull
    public static String getMinor() {
        return BuildConfig.PROJECT_VERSION_MINOR;
    }

    @NonNull
    public static String getPatch() {
        return BuildConfig.PROJECT_VERSION_PATCH;
    }

    //Hiding Class, this is a utility class to be used statically.
    private AnalyticsVersion() {
    }

}

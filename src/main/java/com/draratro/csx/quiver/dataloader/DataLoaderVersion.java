/*
 * Builds the library version string from build constants, as major.minor.patch with a hyphen and
 * the extension added when one is set.
 */
package com.draratro.csx.quiver.dataloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DataLoaderVersion
{
    private DataLoaderVersion()
    {
        super();
    }

    @NonNull
    public static String asString()
    {
        StringBuilder version = new StringBuilder()
                .append(getMajor())
                .append('.')
                .append(getMinor())
                .append('.')
                .append(getPatch());
        String extension = getExtension();
        // getExtension turns an empty extension into null, so no trailing hyphen appears; with the
        // constants 3, 1, 1 and vtvs the result is 3.1.1-vtvs.
        if (null != extension) {
            version.append('-').append(extension);
        }
        return version.toString();
    }

    @NonNull
    public static String getMajor()
    {
        return BuildConfig.PROJECT_VERSION_MAJOR;
    }

    @NonNull
    public static String getMinor()
    {
        return BuildConfig.PROJECT_VERSION_MINOR;
    }

    @NonNull
    public static String getPatch()
    {
        return BuildConfig.PROJECT_VERSION_PATCH;
    }

    @Nullable
    public static String getExtension()
    {
        // An empty extension constant is reported as null, which callers use to mean no extension.
        if (!BuildConfig.PROJECT_VERSION_EXT.isEmpty()) {
            return BuildConfig.PROJECT_VERSION_EXT;
        }
        return null;
    }
}

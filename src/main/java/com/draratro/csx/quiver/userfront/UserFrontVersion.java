/*
 * Reports the library version from fixed parts. asString joins them as major.minor.patch and adds
 * '-' plus the extension when it is non-null, which gives 3.1.1-vtvs here.
 */
package com.draratro.csx.quiver.userfront;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UserFrontVersion {

    @NonNull
    public static String asString() {
        return getMajor() + "." + getMinor() + "." + getPatch()
                + (getExtension() == null ? "" : "-" + getExtension());
    }

    @NonNull
    public static String getMajor() {
        return "3";
    }

    @NonNull
    public static String getMinor() {
        return "1";
    }

    @NonNull
    public static String getPatch() {
        return "1";
    }

    @Nullable
    public static String getExtension() {
        return "vtvs";
    }

}

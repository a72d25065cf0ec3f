package com.draratro.csx.quiver.userfront;

import d.a.G;
import d.a.H;

public class UserFrontVersion {

    /**
     * Example: major 3, minor 1, patch 1 and extension X give "3.1.1-X". A null extension drops
     * the hyphen as well.
     */
    @G
    public static String asString() {
        return getMajor() + "." + getMinor() + "." + getPatch()
                + (getExtension() == null ? "" : "-" + getExtension());
    }

    @G
    public static String getMajor() {
        return "3";
    }

    @G
    public static String getMinor() {
        return "1";
    }

    @G
    public static String getPatch() {
        return "1";
    }

    @H
    public static String getExtension() {
        return "vtvs";
    }

}

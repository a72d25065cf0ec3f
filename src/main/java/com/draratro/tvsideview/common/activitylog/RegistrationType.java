/*
 * Enumerates the two registration kinds, each carrying a package-visible string id, "0" or "1".
 * getAll returns a new array in declaration order.
 */
package com.draratro.tvsideview.common.activitylog;

/**
 * 接続種別を表すEnum
 */
public enum RegistrationType {

    Normal("0"),
    IPAddress("1");

    private RegistrationType(String id) {
        mId = id;
    }

    final String mId;

    public static RegistrationType[] getAll() {
        return  new RegistrationType[] {
                Normal,
                IPAddress
        };
    }

}

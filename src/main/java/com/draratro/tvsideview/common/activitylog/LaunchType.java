/*
 * Enumerates launch types, each carrying a package-visible string id from "0" to "3". getAll
 * returns a new array each call, in declaration order.
 */
package com.draratro.tvsideview.common.activitylog;

/**
 * Launch Type を表すEnum
 */
public enum LaunchType {
    
    Odekake("0"),
    PlayOnMobile("1"),
    PlayOnMainUnit("2"),
    DLNA("3");
    
    private LaunchType(String id) {
        mId = id;
    }
    
    final String mId;

    public static LaunchType[] getAll() {
        return  new LaunchType[] {
                Odekake,
                PlayOnMobile,
                PlayOnMainUnit,
                DLNA
        };
    }
}

/*
 * Enumerates player types, each carrying a package-visible string id from "0" to "2". getAll
 * returns a new array in declaration order.
 */
package com.draratro.tvsideview.common.activitylog;

public enum PlayerType {

    PlayerPlugin("0"),
    Movies("1"),
    Other("2");

    private PlayerType(String id) {
        mId = id;
    }

    final String mId;

    public static PlayerType[] getAll() {
        return  new PlayerType[] {
                PlayerPlugin,
                Movies,
                Other
        };
    }
}

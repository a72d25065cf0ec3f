/*
 * Enumerates connection interface kinds, each carrying a package-visible string id from "0" to
 * "2". getAll returns a fresh array in declaration order.
 */
package com.draratro.tvsideview.common.activitylog;

/**
 * 接続インターフェースを表すEnum
 */
public enum InterfaceType {

    Other("0"),
    WiFiDirect("1"),
    Ir("2");

    private InterfaceType(String id) {
        mId = id;
    }

    final String mId;

    public static InterfaceType[] getAll() {
        return  new InterfaceType[] {
                Other,
                WiFiDirect,
                Ir
        };
    }
}

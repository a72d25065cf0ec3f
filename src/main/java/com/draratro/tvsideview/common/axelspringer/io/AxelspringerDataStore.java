/*
 * Joins an id and a password, both returned by native methods of the "adatastore" library loaded
 * in the static initializer, into one "id:password" string.
 */
package com.draratro.tvsideview.common.axelspringer.io;

import com.draratro.tvsideview.common.util.DevLog;

public class AxelspringerDataStore {
    private static final String logTag = AxelspringerDataStore.class.getSimpleName();

    private static final native String nGetBasicId();
    private static final native String nGetBasicPw();

    static {
        System.loadLibrary("adatastore");
    }

    protected static String getBasicKey2() {
        String key = nGetBasicId() + ":" + nGetBasicPw();
        DevLog.d(logTag, "getBasicKey()");
        return key;
    }

}

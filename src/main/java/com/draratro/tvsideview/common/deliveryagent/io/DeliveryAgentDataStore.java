/*
 * Exposes a user name and an access code, each read from a native method of the "dadatastore"
 * library that the static initializer loads; the user value also goes to the debug log.
 */
package com.draratro.tvsideview.common.deliveryagent.io;

import com.draratro.tvsideview.common.util.DevLog;

public class DeliveryAgentDataStore {
    private static final String logTag = DeliveryAgentDataStore.class.getSimpleName();

    private static final native String nGetUser();
    private static final native String nGetAccessCode();

    static {
        System.loadLibrary("dadatastore");
    }

    protected static String getUser2() {
        String simpleKey = nGetUser();
        DevLog.d(logTag, "getUser() : " + simpleKey);
        return simpleKey;
    }

    protected static String getAccessCode2() {
        String simpleKey = nGetAccessCode();
        DevLog.d(logTag, "getAccessCode()");
        return simpleKey;
    }

}

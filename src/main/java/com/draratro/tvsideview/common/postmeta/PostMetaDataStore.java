/*
 * Supplies a customer id and a secret key from native methods of the "pdatastore" library, which
 * the static initializer loads before first use; only the customer id is logged.
 */
package com.draratro.tvsideview.common.postmeta;

import com.draratro.tvsideview.common.util.DevLog;

public class PostMetaDataStore {
    private static final String logTag = PostMetaDataStore.class.getSimpleName();

    private static final native String nGetCustomerId();
    private static final native String nGetSecretKey();

    static {
        System.loadLibrary("pdatastore");
    }

    protected static String getCustomerId() {
        String customerId = nGetCustomerId();
        DevLog.d(logTag, "customer id : " + customerId);
        return customerId;
    }

    protected static String getSecretKey() {
        return nGetSecretKey();
    }

}

/*
 * Returns an app id from the native "fbstore" library loaded at class initialization, calling the
 * native method once for the log and once for the result.
 */
package com.draratro.tvsideview.common.facebook;

import com.draratro.tvsideview.common.util.DevLog;

public class FaceBookDataStore {
    private static final String logTag = FaceBookDataStore.class.getSimpleName();

    private static final native String nGetAppId();

    static {
        System.loadLibrary("fbstore");
    }

    public static String getAppId() {
        DevLog.d(logTag, nGetAppId());
        return nGetAppId();
    }

}

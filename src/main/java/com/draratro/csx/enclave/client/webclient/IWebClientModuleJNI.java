/*
 * Declares the native entry points that WebClient forwards to, each taking the native client
 * handle first and a RequestId to name a request. The static initializer runs once, on class load.
 * It first touches the Java types the native side works with, then initializes the native web
 * client system. If that returns false, class loading fails, so every later use of this class
 * fails too.
 */
package com.draratro.csx.enclave.client.webclient;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * C++ JNI interface for WebClient.
 *
 */
@Keep
class IWebClientModuleJNI {
    private static final String TAG = IWebClientModuleJNI.class.getSimpleName();

    public static final native void cancel(long jarg1, RequestId jarg2);

    public static final native void disposeWebClient(long jarg1);

    private static final native boolean initializeWebClientSystem();

    public static final native boolean isCancelled(long jarg1, RequestId jarg2);

    public static final native boolean isFinished(long jarg1, RequestId jarg2);

    public static final native void release(long jarg1, RequestId jarg2);

    /**
     * sendIS takes the request body as an InputStream, while sendMB below takes it as a byte
     * array; otherwise their arguments match.
     */
    public static final native int sendIS(long jarg1, String jarg2, String jarg3, Map<String, String> jarg4, InputStream jarg5,
                       IWebClientListener jarg6, Object jarg7, RequestId jarg8);

    public static final native int sendMB(long jarg1, String jarg2, String jarg3, Map<String, String> jarg4, byte[] jarg5,
                       IWebClientListener jarg6, Object jarg7, RequestId jarg8);

    public static final native boolean waitForFinished(long jarg1, RequestId jarg2);

    public static final native boolean waitForFinished(long jarg1, RequestId jarg2, int jarg3);

    static {
        // Touch the classes used from native code before the native side is initialized.
        HashMap map = new HashMap<>();
        RequestId id = new RequestId();
        ErrorDetail detail = new ErrorDetail();
        // The listener methods and the map are empty, so calling onFinished here does nothing
        // except load IWebClientListener, RequestId, ErrorDetail and HashMap before native
        // initialization. The null result array is never read.
        new IWebClientListener() {
            @Override
            public void onDataReceived(RequestId requestId, byte[] data, Object userData) {}

            @Override
            public void onFinished(RequestId requestId, int status, ErrorDetail errorDetail, Object userData, boolean[] result) {}

            @Override
            public void onHeaderReceived(RequestId requestId, int status, Map<String, String> headers, Object userData) {}
        }.onFinished(id, 0, detail, map, null);

        // A RuntimeException here aborts class initialization, so no native method of this class
        // can be reached without an initialized system.
        if (!initializeWebClientSystem()) {
            throw new RuntimeException("Failed to initialize WebClient system.");
        }
    }
}

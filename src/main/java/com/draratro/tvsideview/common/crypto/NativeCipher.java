/*
 * Wraps three static native methods from a library loaded when the class initializes, and exposes
 * them through one lazily created shared instance; each public method passes its arguments
 * straight to its native counterpart and returns that result unchanged.
 */
package com.draratro.tvsideview.common.crypto;

public class NativeCipher {

    // load the native cipher library
    static {
        // If the library cannot be found, class initialization fails with UnsatisfiedLinkError and
        // no member of this class can be used.
        System.loadLibrary("native_cipher");
    }

    // Singleton
    public static NativeCipher instance = null;
    /**
     * Synchronized so that two threads making the first call cannot both see null and each
     * construct an instance.
     */
    public static synchronized NativeCipher getInstance() {
        if (null == instance) {
            instance = new NativeCipher();
        }
        return instance;
    }

    public String descrambleData(byte[] fieldVal, String initVector) {
    	return nDescrambleData(fieldVal, initVector);
    }
    
    public String getGcmKey() {
    	return nGetGcmKey();
    }

    public byte[] scrambleData(String fieldVal, String initVector) {
    	return nScrambleData(fieldVal, initVector);
    }

    // native functions
    private final static native String nGetGcmKey();
    private final static native byte[] nScrambleData(String fieldVal, String initVector);
    private final static native String nDescrambleData(byte[] fieldVal, String initVector);
}

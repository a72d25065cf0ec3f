package com.draratro.csx.info.util;

/**
 * Collects native code runtime information
 */
public class CsxNativeInfoUtil {
    static {
        // Runs once when the class initializes. If the library can't be loaded, getInfo can't be
        // used.
        System.loadLibrary("csxNativeInfo");
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private CsxNativeInfoUtil() {

    }

    // get values from C
    private static native void getCsxNativeInfo(byte[] b);

    /**
     * Gets native code runtime information
     *
     * @return Binary image
     */
    public static byte[] getInfo() {
        // Fixed 96-byte buffer. The native call fills it in place and it is returned as is.
        final byte[] b = new byte[0x60];

        getCsxNativeInfo(b);
        return b;
    }
}

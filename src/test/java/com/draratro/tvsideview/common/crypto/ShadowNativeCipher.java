package com.draratro.tvsideview.common.crypto;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's native cipher library (libnative_cipher, which cannot load on the JVM):
 * a field is scrambled with its initialization vector (each byte XOR the vector's, in turn) and
 * descrambled the same way. Tests that use it also instrument {@code com.draratro.tvsideview.common.crypto},
 * so that its System.loadLibrary does nothing.
 */
@Implements(NativeCipher.class)
public class ShadowNativeCipher {

    @Implementation
    protected static byte[] nScrambleData(String fieldVal, String initVector) {
        return xor(fieldVal.getBytes(StandardCharsets.UTF_8), initVector);
    }

    @Implementation
    protected static String nDescrambleData(byte[] fieldVal, String initVector) {
        return new String(xor(fieldVal, initVector), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data, String initVector) {
        byte[] key = initVector.getBytes(StandardCharsets.UTF_8);
        byte[] out = data.clone();
        for (int i = 0; key.length > 0 && i < out.length; i++) {
            out[i] ^= key[i % key.length];
        }
        return out;
    }
}

package com.draratro.rdis.common;

/**
 * Obfuscation of text sent in MODE_OBFUSCATETEXT: each byte is XORed with the key (the client
 * id) repeated over the text. Applying it twice with the same key gives the text back.
 */
public final class CipherUtil {

    private CipherUtil() {
    }

    public static byte[] getCipherText(byte[] text, byte[] key) {
        byte[] out = new byte[text.length];
        for (int i = 0; i < text.length; i++) {
            out[i] = (key.length == 0) ? text[i] : (byte) (text[i] ^ key[i % key.length]);
        }
        return out;
    }
}

/*
 * Turns an encrypted response into two integers, status and value. The constructor decrypts the
 * bytes with an AES key derived by PBKDF2 from the fixed password and salt, then reads the
 * plaintext as four four-byte fields. Null input, a crypto setup failure, a decryption failure or
 * a short plaintext each become a private ParserException, which create turns into a null result.
 */
package com.draratro.tvsideview.common.unlocker;

import com.draratro.tvsideview.common.util.Logger;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UnlockerResponseParser {
    public static final String TAG = "UnlockerResponseParser";

    public static final char[] PASSWORD = "YOUR_PBE_PASSWORD".toCharArray();
    public static final byte[] SALT =  {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    public int status;
    public int value;

    private static class ParserException extends Exception{
        public static final long serialVersionUID = -8184773267103617599L;

        public ParserException() {
        }
    }

    /**
     * Callers only need a null check; every parse or decrypt failure is logged and collapsed to
     * null.
     */
    public static UnlockerResponseParser create(byte[] data) {
        try {
            return new UnlockerResponseParser(data);
        } catch (ParserException e) {
            Logger.i(TAG, "parse error.");
            return null;
        }
    }

    public UnlockerResponseParser(byte[] data) throws ParserException {
        data = decrypt(data);
        parse(data);
    }

    /**
     * Reads big-endian ints, the ByteBuffer default. It needs at least 16 bytes: skip 4, status,
     * skip 4, value; any trailing bytes are ignored. Example: 12 bytes read status but underflow
     * on value.
     */
    private void parse(byte[] data) throws ParserException {
        if(data == null) {
            Logger.w(TAG, "error null input");
            throw new ParserException();
        }

        try {
            // layout: 4 bytes, status (int), 4 bytes, value (int)
            ByteBuffer buffer = ByteBuffer.wrap(data);
            // The array only serves as scratch space for skipping; its contents are never used.
            byte[] uid = new byte[4];
            buffer.get(uid);

            status = buffer.getInt();

            buffer.get(uid);

            value = buffer.getInt();
        } catch (BufferUnderflowException e) {
            Logger.w(TAG, "parse error");
            // The fields are reset before throwing, but through create the half-built object is
            // never returned.
            status = -1;
            value = 0;
            throw new ParserException();
        }
    }

    public int getStatus() {
        return status;
    }

    private byte[] decrypt(byte[] data) throws ParserException {
        if(data == null) {
            Logger.w(TAG, "error null input");
            throw new ParserException();
        }

        SecretKeyFactory factory;
        PBEKeySpec spec;
        SecretKey key;
        byte[] result;

        Cipher cipher;
        try {
            // Iteration count 1 and a key length of 128 bits, as PBEKeySpec takes the length in
            // bits.
            spec = new PBEKeySpec(PASSWORD, SALT, 0x01, 0x80);

            factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            key = factory.generateSecret(spec);

            // ECB with PKCS5 padding, so the input must be a whole number of 16-byte blocks.
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
        } catch (InvalidKeySpecException e) {
            Logger.w(TAG, "internal error.");
            throw new ParserException();
        } catch (NoSuchAlgorithmException e) {
            Logger.w(TAG, "internal error.");
            throw new ParserException();
        } catch (InvalidKeyException e) {
            Logger.w(TAG, "internal error.");
            throw new ParserException();
        } catch (NoSuchPaddingException e) {
            Logger.w(TAG, "internal error.");
            throw new ParserException();
        }

        try {
            // A length that is not a block multiple raises IllegalBlockSizeException; a wrong key
            // or corrupted data usually surfaces as BadPaddingException.
            result = cipher.doFinal(data);

        } catch (IllegalBlockSizeException e) {
            Logger.w(TAG, "decode error.");
            throw new ParserException();
        } catch (BadPaddingException e) {
            Logger.w(TAG, "decode error.");
            throw new ParserException();
        }

        return result;
    }

    public int getValue() {
        return value;
    }
}

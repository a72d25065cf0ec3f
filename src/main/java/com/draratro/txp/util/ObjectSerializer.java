package com.draratro.txp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This ObjectSerializer translates an object into a string without line breaks and vice versa.
 */
public class ObjectSerializer {
    /**
     * This decode bytes data from input string.
     *
     * @param string string
     * @return byte array
     */
    public static byte[] decodeBytes(final String string) {
        // Each byte is two letters 'a'..'p', high nibble first, so the input length must be even;
        // an odd length throws StringIndexOutOfBoundsException.
        byte[] retBytes = new byte[string.length() / 2];
        for (int i = 0; i < string.length(); i += 2) {
            // For example, "dm" gives (3 << 4) + 12 = 0x3C; "pp" wraps through the byte cast to
            // 0xFF (-1).
            retBytes[i / 2] = (byte) ((string.charAt(i) - 'a') << 4);
            retBytes[i / 2] += string.charAt(i + 1) - 'a';
        }
        return retBytes;
    }

    /**
     * This translates a string into an object.
     *
     * @param string string expression
     * @return object
     */
    public static Object deserialize(final String string) {
        if (string == null || string.length() == 0) {      //if string is null then return null object.
            return null;
        }

        Object retObj = null;      //return object.
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(decodeBytes(string));
            ObjectInputStream ois = new ObjectInputStream(bais);
            // A decode or class lookup failure gives null, the same as empty input, so callers
            // cannot tell them apart.
            retObj = ois.readObject();
        } catch (IOException e) {      //if IO exception occured, return null object.
            retObj = null;
        } catch (ClassNotFoundException e) {
            // if ClassNotFoundException occurred, return null object.
            retObj = null;
        }
        return retObj;
    }

    /**
     * This encodes input bytes data.
     *
     * @param bytes byte array
     * @return encoded string
     */
    public static String encodeBytes(final byte[] bytes) {
        StringBuffer stringBuff = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops sign extension of negative bytes, so 0xFF (-1) becomes "pp" and not a
            // character below 'a'.
            stringBuff.append((char) (((bytes[i] >> 4) & 0xF) + 'a'));
            stringBuff.append((char) ((bytes[i] & 0xF) + 'a'));
        }
        return stringBuff.toString();
    }

    /**
     * This serialize input object.
     *
     * @param object object
     * @return serialized string
     */
    public static String serialize(final Serializable object) {
        if (object == null) {
            return null;
        } else {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(object);
                // Closing flushes the buffered serialization data before the bytes are read out.
                oos.close();
                return encodeBytes(baos.toByteArray());
            } catch (IOException e) {
                return null;
            }
        }
    }
}

package com.draratro.telepathy.android.client;

import com.draratro.telepathy.common.core.TpID;

/**
 * A class that provides a utility function.
 */
public class TelepathyUtil {

    /**
     * Converts a TpID to its UUID string.
     *
     * @return UUID string.
     *
     */
    public static String getUuidById(TpID tpIdDeviceInfo) {

        // The UUID text form is 36 characters, so the buffer is sized to hold exactly that.
        // Decoding uses the platform default charset.
        byte[] buff = new byte[36];

        tpIdDeviceInfo.getUuidStr(buff, buff.length);

        return new String(buff);

    }
    
    /**
     * The constructor.
     * Do not create an instance because the class provides only static methods.
     */
    private TelepathyUtil() {
        
    }
    
    /**
     * Acquires TpID from the UUID text.
     */
    public static TpID getTpIdByStr(String uuid) {
        
        TpID tpId = new TpID();
        
        // The length passed is fixed at 36 bytes and does not depend on uuid.length().
        tpId.setUuidStr(uuid.getBytes(), 36);
        
        return tpId;
        
    }

}

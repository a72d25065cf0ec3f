/*
 * Static checks that classify devices by DeviceType, by the major type derived from it, or by a
 * record's client type and model name. Beside them are string constants for model names and for
 * release years and versions. None of the methods keep state, and each returns false when its
 * condition fails.
 */
package com.draratro.tvsideview.common.util;

import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;

public class DeviceTypes {

    // codes
    public static final String TYPE_CODE_L = "L";

    // model strings
    public static final String MODEL_STR_DN840 = "STR-DN840";
    public static final String MODEL_STR_DN850 = "STR-DN850";
    public static final String MODEL_STR_DN1020 = "STR-DN1020";
    public static final String MODEL_STR_DN1030 = "STR-DN1030";
    public static final String MODEL_STR_DN1040 = "STR-DN1040";
    public static final String MODEL_STR_DN1050 = "STR-DN1050";
    public static final String MODEL_STR_DA1800ES = "STR-DA1800ES";

    /**
     * Only BDP5G, BDV3G and NETBOX2010 count; a null deviceType throws NullPointerException at the
     * switch.
     */
    public static boolean isNetworkPlayerType(DeviceType deviceType) {
        switch (deviceType) {
            case BDP5G:
            case BDV3G:
            case NETBOX2010:
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * Decides by major type, so every DeviceType whose major type is BDP or BDV passes.
     */
    public static boolean isBdpOrBdvMajorType(DeviceType deviceType) {

        MajorDeviceType major = deviceType.getMajorType();
        switch (major) {
            case BDP:
            case BDV:
                return true;
            default:
                break;
        }

        return false;
    }

    public static boolean isCoreTv(DeviceType deviceType) {
        return MajorDeviceType.CORETV == deviceType.getMajorType();
    }

    /**
     * Both must hold: the client type is DEDICATED_UNR and the model name is exactly "L"; equals
     * on the constant returns false for a null model name.
     */
    public static boolean isDedicatedUnrDevice(DeviceRecord deviceRecord) {
        return deviceRecord.getClientType() == ClientType.DEDICATED_UNR && TYPE_CODE_L.equals(deviceRecord.getModelName());
    }

    /**
     * Plain string constants for product years and release versions; compare them with equals, not
     * ==.
     */
    public static class ReleaseVersions {

        // product years
        public static final String YEAR_2012 = "2012";
        public static final String YEAR_2013 = "2013";
        public static final String YEAR_2014 = "2014";
        public static final String YEAR_2015 = "2015";
        public static final String YEAR_2016 = "2016";
        public static final String YEAR_2017 = "2017";

        // release versions
        public static final String VERSION_1_1 = "1.1";
        public static final String VERSION_1_0_0 = "1.0.0";
        public static final String VERSION_1_0_1 = "1.0.1";
        public static final String VERSION_1_0_2 = "1.0.2";

    }

}

/*
 * Names the device families and the description prefix their models share; DeviceType.getType uses
 * these prefixes as fallbacks.
 */
package com.draratro.tvsideview.common.devicerecord;

import android.text.TextUtils;

public enum MajorDeviceType {
    UNDEFINED("UNDEFINED"),
    DEMO("DEMOPLayer"),
    IR("IRDevice"),
    BDP("BDPlayer"),
    BDV("BDTheatreSystem"),
    STR("STR"),
    PC("VAIO(TV)"),
    CORETV("BRAVIA"),
    NETBOX("MediaPlayer"),
    BDR("BDZ"),
    NASNE("nasne");

    private String value;

    public String getValue() {
        return value;
    }

    private MajorDeviceType(String value) {
        this.value = value;
    }

    public static MajorDeviceType[] getAll() {
        return new MajorDeviceType[]{UNDEFINED, DEMO, IR, BDP, BDV, STR, PC, CORETV, NETBOX, BDR, NASNE};
    }

    /**
     * Exact, case-sensitive match on the value, not the name. For example, "BRAVIA" returns
     * CORETV, while "BRAVIA2015" and "CORETV" return UNDEFINED.
     */
    public static MajorDeviceType getType(String value) {
        if (!TextUtils.isEmpty(value)) {
            for (MajorDeviceType type : MajorDeviceType.values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
        }
        return UNDEFINED;
    }
}

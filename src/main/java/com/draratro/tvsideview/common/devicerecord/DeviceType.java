/*
 * Lists each concrete device model, each tied to a MajorDeviceType family and to the description
 * string it is matched against. getType turns a description into a model and falls back to a
 * family's UNDEFINED_ constant when only the family prefix matches. The static predicates answer
 * generation questions by comparing against fixed lists of constants, and isXsrsReservation picks
 * the models that share one reservation behaviour.
 */
package com.draratro.tvsideview.common.devicerecord;

import android.text.TextUtils;

public enum DeviceType {
    /**
     * Returned for null, empty or unmatched strings, and for DEMO- or IR-prefixed strings that
     * match no value exactly.
     */
    UNDEFINED(MajorDeviceType.UNDEFINED, "UNDEFINED"),
    DEMO(MajorDeviceType.DEMO, "DEMOPlayer"),
    IR(MajorDeviceType.IR, "IRDevice"),

    UNDEFINED_BDP(MajorDeviceType.BDP, "BDPlayer Undefined"),

    BDP5G(MajorDeviceType.BDP, "BDPlayer2010"),
    BDP6G_A(MajorDeviceType.BDP, "BDPlayer2011"),
    BDP6G_BC1(MajorDeviceType.BDP, "BDPlayer"),
    BDP7G(MajorDeviceType.BDP, "BDPlayer2012"),
    /**
     * The third argument sets hasMultipleDescriptions; constants built with two arguments get
     * false.
     */
    BDP8G(MajorDeviceType.BDP, "BDPlayer2013", true),
    BDP9G(MajorDeviceType.BDP, "BDPlayer2014", true),
    BDP10G(MajorDeviceType.BDP, "BDPlayer2015", true),
    BDP11G(MajorDeviceType.BDP, "BDPlayer2016", true),
    BDP12G(MajorDeviceType.BDP, "BDPlayer2017", true),

    UNDEFINED_BDV(MajorDeviceType.BDV, "BDTheatreSystem Undefined"),

    BDV3G(MajorDeviceType.BDV, "BDTheatreSystem2010"),
    BDV4G(MajorDeviceType.BDV, "BDTheatreSystem"),
    BDV5G(MajorDeviceType.BDV, "BDTheatreSystem2012"),
    BDV6G(MajorDeviceType.BDV, "BDTheatreSystem2013", true),
    BDV7G(MajorDeviceType.BDV, "BDTheatreSystem2014", true),

    UNDEFINED_NETBOX(MajorDeviceType.NETBOX, "NetBox Undefined"),

    NETBOX2010(MajorDeviceType.NETBOX, "MediaPlayer2010"),
    NETBOX_2G(MajorDeviceType.NETBOX, "NetBox"),

    UNDEFINED_BRAVIA(MajorDeviceType.CORETV, "BRAVIA Undefined"),

    BRAVIA2011(MajorDeviceType.CORETV, "BRAVIA"),
    BRAVIA2012(MajorDeviceType.CORETV, "BRAVIA2012"),
    BRAVIA2013(MajorDeviceType.CORETV, "BRAVIA2013"),
    BRAVIA2014(MajorDeviceType.CORETV, "BRAVIA2014"),
    BRAVIA2015(MajorDeviceType.CORETV, "BRAVIA2015", true),
    BRAVIA2016(MajorDeviceType.CORETV, "BRAVIA2016", true),
    BRAVIA2017(MajorDeviceType.CORETV, "BRAVIA2017", true),
    BRAVIA2024(MajorDeviceType.CORETV, "BRAVIA2024", true),

    UNDEFINED_VAIO_TV(MajorDeviceType.PC, "VAIO(TV) Undefined"),

    VAIO_TV_WITH_TUNER(MajorDeviceType.PC, "VAIO(TV) with tuner"),
    VAIO_TV_WITHOUT_TUNER(MajorDeviceType.PC, "VAIO(TV) without tuner"),

    UNDEFINED_STR(MajorDeviceType.STR, "STR Undefined"),

    STR_N102(MajorDeviceType.STR, "STR"),

    UNDEFINED_BDR(MajorDeviceType.BDR, "BDZ Undefined"),

    BDR10G(MajorDeviceType.BDR, "BDZ-2013"),
    BDR12G(MajorDeviceType.BDR, "BDZ-2015"),
    BDR15G(MajorDeviceType.BDR, "BDZ-201911"),
    BDR17G(MajorDeviceType.BDR, "BDZ-202210"),
    BDR13_7G(MajorDeviceType.BDR, "BDZ-202211"),

    UNDEFINED_NASNE(MajorDeviceType.NASNE, "nasne Undefined"),

    NASNE(MajorDeviceType.NASNE, "nasne");


    private final MajorDeviceType type;
    private final String value;
    private final boolean hasMultipleDescriptions;

    private DeviceType(MajorDeviceType majorDeviceType, String value, boolean hasMultipleDescriptions) {
        this.type = majorDeviceType;
        this.value = value;
        this.hasMultipleDescriptions = hasMultipleDescriptions;
    }

    private DeviceType(MajorDeviceType majorDeviceType, String value) {
        this(majorDeviceType, value, false);
    }

    public static DeviceType getType(String value) {
        if (TextUtils.isEmpty(value)) {
            return UNDEFINED;
        }
        // The exact match runs first, so "BDPlayer2014" returns BDP9G and never reaches the
        // UNDEFINED_BDP fallback. Likewise, "BRAVIA Undefined" returns UNDEFINED_BRAVIA here
        // directly.
        for (DeviceType type : DeviceType.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }

        // 完全一致するものがなければMajorDeviceType の値の前方一致で未定義タイプを判定する
        if (value.startsWith(MajorDeviceType.BDP.getValue())) {
            return UNDEFINED_BDP;
        }
        if (value.startsWith(MajorDeviceType.BDV.getValue())) {
            return UNDEFINED_BDV;
        }
        if (value.startsWith(MajorDeviceType.CORETV.getValue())) {
            return UNDEFINED_BRAVIA;
        }
        if (value.startsWith(MajorDeviceType.NETBOX.getValue())) {
            return UNDEFINED_NETBOX;
        }
        if (value.startsWith(MajorDeviceType.STR.getValue())) {
            return UNDEFINED_STR;
        }
        if (value.startsWith(MajorDeviceType.PC.getValue())) {
            return UNDEFINED_VAIO_TV;
        }
        if (value.startsWith(MajorDeviceType.BDR.getValue())) {
            return UNDEFINED_BDR;
        }
        if (value.startsWith(MajorDeviceType.NASNE.getValue())) {
            return UNDEFINED_NASNE;
        }
        return UNDEFINED;
    }

    /** BDZ-2013 以上のデバイスか */
    public static boolean isBDR10GorLater(DeviceType deviceType) {
        // True for every BDR-family constant, including UNDEFINED_BDR. A null argument throws
        // NullPointerException.
        return MajorDeviceType.BDR.equals(deviceType.getMajorType());
    }

    /** BDZ-2015 以上のデバイスか */
    public static boolean isBDR12GorLater(DeviceType deviceType) {
        // Excludes only BDR10G, so BDR13_7G and UNDEFINED_BDR count as true here.
        return isBDR10GorLater(deviceType)
                && !BDR10G.equals(deviceType);
    }

    /** BDZ-201911 以上のデバイスか */
    public static boolean isBDR15GorLater(DeviceType deviceType) {
        // Leaves BDR15G, BDR17G and UNDEFINED_BDR as true. BDR13_7G is excluded even though
        // isBDR12GorLater accepts it.
        return isBDR12GorLater(deviceType)
                && !BDR12G.equals(deviceType)
                && !BDR13_7G.equals(deviceType);
    }

    /** BRAVIA 2013 以上のデバイスか */
    public static boolean isBravia2013OrLater(DeviceType deviceType) {
        // Any CORETV constant except BRAVIA2011 and BRAVIA2012, so UNDEFINED_BRAVIA is included.
        return MajorDeviceType.CORETV.equals(deviceType.getMajorType())
                && !BRAVIA2011.equals(deviceType)
                && !BRAVIA2012.equals(deviceType);
    }

    /** BRAVIA 2014 以下のデバイスか */
    public static boolean isBravia2014orEarlier(DeviceType deviceType) {
        // Within the CORETV family this is the exact complement of isBravia2015orLater, so
        // UNDEFINED_BRAVIA falls on the 2015-or-later side.
        return MajorDeviceType.CORETV.equals(deviceType.getMajorType())
                && (BRAVIA2011.equals(deviceType)
                    || BRAVIA2012.equals(deviceType)
                    || BRAVIA2013.equals(deviceType)
                    || BRAVIA2014.equals(deviceType));
    }

    /** BRAVIA 2015 以上のデバイスか */
    public static boolean isBravia2015orLater(DeviceType deviceType) {
        return MajorDeviceType.CORETV.equals(deviceType.getMajorType())
                && !BRAVIA2011.equals(deviceType)
                && !BRAVIA2012.equals(deviceType)
                && !BRAVIA2013.equals(deviceType)
                && !BRAVIA2014.equals(deviceType);
    }

    /** BRAVIA 2024 以上のデバイスか */
    public static boolean isBravia2024orLater(DeviceType deviceType) {
        // Only BRAVIA2024 and UNDEFINED_BRAVIA pass. Any CORETV constant added later will pass too
        // unless it is added to these exclusions.
        return MajorDeviceType.CORETV.equals(deviceType.getMajorType())
                && !BRAVIA2011.equals(deviceType)
                && !BRAVIA2012.equals(deviceType)
                && !BRAVIA2013.equals(deviceType)
                && !BRAVIA2014.equals(deviceType)
                && !BRAVIA2015.equals(deviceType)
                && !BRAVIA2016.equals(deviceType)
                && !BRAVIA2017.equals(deviceType);
    }

    /** BRAVIA 2013 から 2017 のデバイスか */
    public static boolean isBraviaM5orEarlier(DeviceType deviceType) {
        // Compares constants directly without checking the family, so a null argument returns
        // false here instead of throwing.
        return BRAVIA2013.equals(deviceType)
                || BRAVIA2014.equals(deviceType)
                || BRAVIA2015.equals(deviceType)
                || BRAVIA2016.equals(deviceType)
                || BRAVIA2017.equals(deviceType);
    }

    public MajorDeviceType getMajorType() {
        return type;
    }
    public String getValue() {
        return value;
    }
    /** true の場合は他にもDeviceType に対応するdevice description が存在する */
    public boolean hasMultipleDescriptions() {
        return hasMultipleDescriptions;
    }
    /** true の場合録画予約処理の仕様がBDR17G, BDR12G などと同じ */
    public boolean isXsrsReservation() {
        // True for the five named BDR models and NASNE only. The UNDEFINED_BDR and UNDEFINED_NASNE
        // fallbacks return false.
        switch (this) {
            case BDR17G:
            case BDR13_7G:
            case BDR15G:
            case BDR12G:
            case BDR10G:
            case NASNE:
                return true;
            default:
                return false;
        }
    }
}

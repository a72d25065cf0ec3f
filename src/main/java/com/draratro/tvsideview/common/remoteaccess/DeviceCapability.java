/*
 * Lists the remote-access capability kinds, each tied to the exact string that names it.
 * getCapability turns a string back into its constant, and getValue returns the string. TP_DTCP_RA
 * and TP_NEXTV_RA use the same strings as the two CaptureSubSystem constants.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * RA機能の種類.
 */
public enum DeviceCapability {

    /**
     * The general capability for Telepathy.
     */
    TP("Telepathy"),

    TP_COMMON("Common"),

    TP_UDEV_DISCOVERY("UdevDiscovery"),

    TP_DEV_CAPTURE("DeviceCapture"),

    TP_REMOTE_FILE("RemoteFile"),

    TP_REMOTE_SHELL("RemoteShell"),

    TP_DLNA_PROXY("DLNAProxy"),

    TP_RA_STREAM("RAStream"),

    TP_DTCP_RA("DTCPRA"),

    TP_NEXTV_RA("NexTVRA"),

    TP_POWER_MANAGER("PowerManager"),

    SCEDTV_CROSS_CAPTURE("scedtv.CrossCapture"),

    SCEDTV_REMOTE_CDS("scedtv.RemoteCDS"),

    SCEDTV_SHARE("scedtv.Share"),

    SCEDTV_NASNE_HOME("scedtv.nasneHome");

    /**
     * The identifying string that getCapability matches and getValue returns.
     */
    final String val;

    private DeviceCapability(String str) {
        val = str;
    }

    /**
     * 全ての値を配列として返します.
     *
     * @return 全ての値を配列として返します
     */
    public static DeviceCapability[] getAllCapabilities() {
        // Builds a new array on each call, holding all 15 constants in declaration order; a new
        // constant must be added here too.
        return new DeviceCapability[]{
                TP,
                TP_COMMON,
                TP_UDEV_DISCOVERY,
                TP_DEV_CAPTURE,
                TP_REMOTE_FILE,
                TP_REMOTE_SHELL,
                TP_DLNA_PROXY,
                TP_RA_STREAM,
                TP_DTCP_RA,
                TP_NEXTV_RA,
                TP_POWER_MANAGER,
                SCEDTV_CROSS_CAPTURE,
                SCEDTV_REMOTE_CDS,
                SCEDTV_SHARE,
                SCEDTV_NASNE_HOME
        };
    }

    /**
     * DeviceCapabilityのtypeの取得.
     *
     * @param type TA値
     * @return DeviceCapability
     * @throws UndefinedEnumException 一致するtypeの値なし
     */
    public static DeviceCapability getCapability(String type) throws UndefinedEnumException {
        // Matching uses the whole string and is case-sensitive: "scedtv.Share" gives SCEDTV_SHARE,
        // while "Share" or a null argument throws UndefinedEnumException.
        for (DeviceCapability flag : DeviceCapability.values()) {
            if (flag.val.equals(type)) {
                return flag;
            }
        }
        throw new UndefinedEnumException(type + " is not defined");
    }

    /**
     * Returns the same string that getCapability accepts, so the two round-trip.
     */
    public String getValue() {
        return val;
    }
}

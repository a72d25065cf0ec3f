/*
 * Names the two capture-session subsystems and ties each to its string, "DTCPRA" or "NexTVRA".
 * getSubSystem reverses this by exact, case-sensitive match and throws UndefinedEnumException when
 * nothing matches.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * Subsystem of the capture session.
 */
public enum CaptureSubSystem {

    /**
     * DTCP-RAのサブシステムを意味します.
     */
    DTCP_RA("DTCPRA"),

    /**
     * NexTV-RAのサブシステムを意味します.
     */
    NEXTV_RA("NexTVRA");

    final String val;

    private CaptureSubSystem(String str) {
        val = str;
    }

    /**
     * 全ての値を配列として返します.
     *
     * @return 全ての値を配列として返します
     */
    public static CaptureSubSystem[] getAllSubSystems() {
        return new CaptureSubSystem[]{DTCP_RA, NEXTV_RA};
    }

    /**
     * CaptureSubSystemの取得.
     *
     * @param val TA値
     * @return CaptureSubSystem
     * @throws UndefinedEnumException 一致するval値なし
     */
    public static CaptureSubSystem getSubSystem(String val) throws UndefinedEnumException {
        // This is a linear search over values(). A null argument never matches, so it throws with
        // the message "null is not defined".
        for (CaptureSubSystem subSystem : CaptureSubSystem.values()) {
            if (subSystem.val.equals(val)) {
                return subSystem;
            }
        }
        throw new UndefinedEnumException(val + " is not defined");
    }
}

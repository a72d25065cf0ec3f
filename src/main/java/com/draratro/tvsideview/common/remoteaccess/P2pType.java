/*
 * Maps numeric P2P connection type codes to enum constants. getType scans the constants and throws
 * UndefinedEnumException when no value matches.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * P2P接続の種別
 */
public enum P2pType {
    /**
     * 未定義
     */
    UNDEFINED(0x0),
    DIRECT_TCP(0x1),
    STUN_UDP(0x2),
    RELAY_TCP(0x4);

    final long val;

    P2pType(long v) {
        val = v;
    }

    public static P2pType[] getAll() {
        return new P2pType[]{
                UNDEFINED,
                DIRECT_TCP,
                STUN_UDP,
                RELAY_TCP,
        };
    }

    public static P2pType getType(long e) throws UndefinedEnumException {
        for(P2pType ptn : P2pType.values()) {
            // Only exact matches are accepted. The values are single bits (1, 2, 4), so a combined
            // code such as 3 matches no constant and throws.
            if(ptn.val == e) {
                return ptn;
            }
        }
        throw new UndefinedEnumException(e + " is undefined");
    }
}

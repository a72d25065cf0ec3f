/*
 * Maps protocol name strings to constants with an exact, case-sensitive equals. getProtocol throws
 * UndefinedEnumException for an unknown name, and also for null, since no name equals null.
 */
package com.draratro.tvsideview.common.remoteaccess;

public enum Protocol {
    TP("Telepathy"),
    DLNA("DLNA");

    final String val;

    Protocol(String v) {
        val = v;
    }

    public static Protocol[] getAll() {
        return new Protocol[]{
                TP,
                DLNA
        };
    }

    public static Protocol getProtocol(String e) throws UndefinedEnumException {
        for(Protocol prt : Protocol.values()) {
            if(prt.val.equals(e)) return prt;
        }
        throw new UndefinedEnumException(e + " is not defined");
    }
};

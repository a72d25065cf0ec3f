/*
 * Maps a raw broadcast type string to one of three constants: getType matches the lowercase names
 * case-sensitively, returns UNDEFINED for anything else, and throws NullPointerException on null.
 */
package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

public enum GetLorraTroServerInfo$BroadcastType {
    UNDEFINED("undefined"),
    ARIB("arib"),
    ISDBG("isdbg");
    
    private final String name;

    GetLorraTroServerInfo$BroadcastType(String name) {
        this.name = name;
    }

    static GetLorraTroServerInfo$BroadcastType getType(String rawBroadcastType) {
        for (GetLorraTroServerInfo$BroadcastType type : values()) {
            if (rawBroadcastType.equals(type.name)) {
                return type;
            }
        }
        return UNDEFINED;
    }
}

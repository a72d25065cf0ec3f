/*
 * Holds the parsed server info; the broadcast type is resolved at construction, so an unknown
 * string becomes UNDEFINED.
 */
package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

public class GetLorraTroServerInfo$ServerInfo {
    public final GetLorraTroServerInfo$BroadcastType broadcastType;
    public final String specVersion;

    GetLorraTroServerInfo$ServerInfo(String rawBroadcastType, String specVersion) {
        this.broadcastType = GetLorraTroServerInfo$BroadcastType.getType(rawBroadcastType);
        this.specVersion = specVersion;
    }
}

/*
 * Enum of media kinds, each bound to a lowercase name that toString returns and Jackson writes
 * through @JsonValue, so TV serializes as "tv".
 */
package com.draratro.csx.meta.entity;

import com.fasterxml.jackson.annotation.JsonValue;

public enum MediaType {

    UNKNOWN("unknown"),
    TV("tv"),
    VIDEO("video"),
    PLAYLIST("playlist"),
    CHANNEL("channel"),
    ALBUM("album"),
    TRACK("track");
    
    private final String value;
    private MediaType(String str) {
        value = str;
    }

    @Override
    @JsonValue
    public String toString() {
        return value;
    }

}

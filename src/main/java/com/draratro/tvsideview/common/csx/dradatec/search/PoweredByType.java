/*
 * Maps a powered_by string to its constant by exact, case-sensitive comparison with value(); a
 * null or unmatched string yields Unknown.
 */
package com.draratro.tvsideview.common.csx.dradatec.search;

public enum PoweredByType {
    Unknown(""),
    Gracenote("gracenote"),
    MusicUnlimited("musicunlimited"),
    Sen("sen"),
    Csx("csx"),
    YouTube("youtube"),
    ;

    private String poweredBy;

    private PoweredByType(String value) {
        poweredBy = value;
    }

    public static PoweredByType toPoweredByType(String poweredBy) {
        for (PoweredByType type : PoweredByType.values()) {
            if (type.value().equals(poweredBy)) {
                return type;
            }
        }
        return Unknown;
    }

    public String value() {
        return this.poweredBy;
    }
}

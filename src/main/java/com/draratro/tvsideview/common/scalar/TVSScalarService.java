/*
 * Names the server services by their string values; getFromValue is the reverse lookup and throws
 * IllegalArgumentException for any unknown string, e.g. "lorraTro" gives LorraTro while "Lorratro"
 * throws.
 */
package com.draratro.tvsideview.common.scalar;

public enum TVSScalarService {

    /**
     * Inside this enum, System refers to this constant, not java.lang.System.
     */
    AccessControl("accessControl"), System("system"), AppControl("appControl"), Browser("browser"), Recording(
            "recording"), AvContent("avContent"), LorraTro("lorraTro"), Encryption("encryption");

    private final String value;

    TVSScalarService(String value) {
        this.value = value;
    }

    public static TVSScalarService[] all() {
        return new TVSScalarService[] { AccessControl, System, AppControl, Browser, Recording, AvContent,
                LorraTro, Encryption };
    }

    public static TVSScalarService getFromValue(String value) {
        for (TVSScalarService type : values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException(value + " is unacceptable");
    }

    public String getValue() {
        return value;
    }

}

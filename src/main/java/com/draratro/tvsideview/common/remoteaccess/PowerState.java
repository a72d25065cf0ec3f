/*
 * Maps a numeric power code to OFF (0) or ON (1). getState throws UndefinedEnumException for any
 * other value, so a code such as 2 is not read as ON.
 */
package com.draratro.tvsideview.common.remoteaccess;

public enum PowerState {
    OFF(0),
    ON(1);

    private final long val;

    PowerState(long v) {
        val = v;
    }

    public static PowerState[] getAll() {
        return new PowerState[]{
                OFF,
                ON
        };
    }

    public static PowerState getState(long e) throws UndefinedEnumException {
        for(PowerState s : PowerState.values()) {
            if(s.val == e) return s;
        }
        throw new UndefinedEnumException(e + " is not defined");
    }
}

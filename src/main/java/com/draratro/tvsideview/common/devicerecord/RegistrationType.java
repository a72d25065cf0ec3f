/*
 * Lists device registration methods, each with a fixed integer code. getType maps a code back to
 * its constant, and any code not listed, such as 7, becomes NOT_SUPPORTED.
 */
package com.draratro.tvsideview.common.devicerecord;

public enum RegistrationType {
    NOT_SUPPORTED(-1),
    LEGACY(1),
    DIRECT(2),
    PIN(3),
    XSRS(4),
    AUTO_PARING(5);

    private int value;

    private RegistrationType(int value) {
        this.value = value;
    }

    /**
     * Builds a new array on every call, so callers may change it without affecting the enum.
     */
    public static RegistrationType[] getAllTypes() {
        return new RegistrationType[] {
            NOT_SUPPORTED, LEGACY, DIRECT, PIN, XSRS, AUTO_PARING,
        };
    }

    public static RegistrationType getType(final int value) {
        for (RegistrationType type : RegistrationType.values()) {
            if (type.value == value) {
                return type;
            }
        }

        return NOT_SUPPORTED;
    }

    public int getIntValue() {
        return value;
    }
}

/*
 * Lists proxy connection kinds with integer codes. getType returns UnKnown for the code -1 and
 * also for any unlisted code, such as 0.
 */
package com.draratro.tvsideview.common.devicerecord;

public enum TelepathyType {
    UnKnown(-1),
    WebAPIProxy(1),
    DlnaProxy(2);

    private int value;

    private TelepathyType(final int value) {
        this.value = value;
    }

    public static TelepathyType[] getAllTypes() {
        return new TelepathyType[]{UnKnown, WebAPIProxy, DlnaProxy};
    }

    public static TelepathyType getType(final int value) {
        for (TelepathyType type : TelepathyType.values()) {
            if (type.value == value) {
                return type;
            }
        }

        return UnKnown;
    }

    public int getIntValue() {
        return value;
    }
}

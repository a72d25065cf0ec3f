/*
 * Enumerates deep-link kinds, each paired with the string that getName() returns; UNKNOWN is the
 * fallback for names that match no constant.
 */
package com.draratro.tvsideview.common.csx.dradatec2;

public enum DeepLinkType {
    UNKNOWN(""),
    ANDROID("android"),
    DIAL("dial"),
    DIAL_THEN_ANDROID("dial-then-android"),
    WEB("web"),
    YOUTUBE("youtube"),
    ANDROID_OR_WEB("android-or-web"),
    SG25("sg25");

    public static final String TAG = DeepLinkType.class.getSimpleName();

    public static DeepLinkType[] all() {
        return new DeepLinkType[] {
            UNKNOWN,
            ANDROID,
            DIAL,
            DIAL_THEN_ANDROID,
            WEB,
            YOUTUBE,
            ANDROID_OR_WEB,
            SG25,
        };
    }

    /**
     * Unlike ActionType lookup, this never throws: an unrecognised name, or null (since
     * equals(null) is false), returns UNKNOWN.
     */
    public static DeepLinkType getDeepLinkType(String name) {
        for (DeepLinkType type : DeepLinkType.values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getName() {
        return mName;
    }

    private final String mName;

    private DeepLinkType(String name) {
        mName = name;
    }
}

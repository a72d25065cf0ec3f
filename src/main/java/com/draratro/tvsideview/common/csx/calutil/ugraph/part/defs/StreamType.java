/*
 * Lists stream types with their string forms, so a stream_type string can be turned into a
 * constant and back through value().
 */
package com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs;

public enum StreamType {
    USER_FEED("user_feed"), FRIEND_FEED("friend_feed"), LIKE_LIST("like_list"), SOCIAL_EPG("social_epg"), RECOMMENDATION("recommendation"), UNDEFINED("undefined");

    public static final String KEY = "stream_type";
    public String mValue;

    private StreamType(final String pValue) {
        this.mValue = pValue;
    }

    /**
     * Linear, case-sensitive match over all constants; null never matches because equals(null) is
     * false, so null or an unknown string such as "Friend_Feed" returns UNDEFINED.
     */
    public static StreamType getType(final String pType) {
        for (StreamType type : values()) {
            if (type.mValue.equals(pType)) {
                return type;
            }
        }
        return UNDEFINED;
    }

    public String value() {
        return this.mValue;
    }
}

/*
 * Enumerates action kinds, each paired with the wire string that getName() returns. getActionType
 * maps a string back to its constant, and all() returns a fresh array in declaration order.
 */
package com.draratro.tvsideview.common.csx.dradatec2;

public enum ActionType {
    SEARCH("search"),
    FEED("feed"),
    DIAL("dial"),
    EXTERNAL("external-search"),
    EXTERNAL_SERVER_SEARCH("external-server-search"),
    EXTERNAL_FEED("external-feed"),
    EXTERNAL_SERVER_FEED("external-server-feed"),
    SELECTABLE("selectable");

    public static ActionType[] all() {
        return new ActionType[] {
            SEARCH,
            FEED,
            DIAL,
            EXTERNAL,
            EXTERNAL_SERVER_SEARCH,
            EXTERNAL_FEED,
            EXTERNAL_SERVER_FEED,
            SELECTABLE
        };
    }

    public String getName() {
        return mName;
    }

    /**
     * Matching is exact and case-sensitive: "external-search" gives EXTERNAL, but "EXTERNAL" or a
     * null name matches nothing, so the loop ends and the method throws.
     */
    public static ActionType getActionType(String name) {
        for (ActionType type : ActionType.values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }

        throw new IllegalArgumentException("unknown action name : " + name);
    }

    private ActionType(String name) {
        mName = name;
    }

    private final String mName;
}

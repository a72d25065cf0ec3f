package com.draratro.tvsideview.common.dial;

/**
 * Supported actions for DIAL applications.
 */
public enum ActionType {
    start, search, play, rec;

    /**
     * Returns all enum values for this enumeration type.
     *
     * @return array of all ActionType constants
     */
    public static ActionType[] allValues() {
        // Same constants in declaration order, in a new array on each call.
        return new ActionType[] {start, search, play, rec};
    }
}

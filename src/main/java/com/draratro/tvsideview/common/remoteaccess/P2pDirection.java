package com.draratro.tvsideview.common.remoteaccess;

/**
 * Enum to represent P2P connection direction.
 * 
 */
public enum P2pDirection {
    /** Undefined */
    UNDEFINED(0),
    /** Forward connection */
    FORWARD(1),
    /** Reverse connection */
    REVERSE(2),
    ;

    /**
     * Numeric value used by the API; getDirection maps values back to constants.
     */
    final long val;

    private P2pDirection(long val) {
        this.val = val;
    }

    /**
     * Returns all known directions.
     * 
     * @return an array with all known directions.
     */
    public static P2pDirection[] getAllDirections() {
        // A new array on each call, so callers may modify it freely; it includes UNDEFINED.
        return new P2pDirection[] {UNDEFINED, FORWARD, REVERSE};
    }

    /**
     * Returns the P2pDirection instance for the given value.
     * 
     * @param val network value from API
     * @return P2pDirection instance representing the given value.
     * @throws UndefinedEnumException if the value is unknown.
     */
    public static P2pDirection getDirection(long val) throws UndefinedEnumException {
        // Linear search over the three constants; value 0 maps to UNDEFINED rather than failing.
        for (P2pDirection direction : P2pDirection.values()) {
            if (direction.val == val) {
                return direction;
            }
        }
        // Any value other than 0, 1 or 2 throws.
        throw new UndefinedEnumException(val + " is undefined");
    }
}

package com.draratro.tvsideview.common.remoteaccess;

/**
 * Represents a numeric range.
 */
public class LongRange {

    /** Upper bound of the range */
    public final long upper;
    /** Lower bound of the range */
    public final long lower;

    /**
     * Construct a new range.
     *
     * @param lower Lower bound of the range
     * @param upper Upper bound of the range
     */
    public LongRange(long lower, long upper) {
        // Bounds are stored as given. Nothing requires lower to be at most upper.
        this.upper = upper;
        this.lower = lower;
    }

}

/*
 * Maps the numeric errorcode values found in device JSON replies to named statuses. The three
 * negative codes are produced on the client side by NasneClient for its own failures.
 */
package com.draratro.tvsideview.common.device.nasne;

public enum NasneStatus {

    SUCCESS(0),

    ERR_UNKNOWN(-1),
    
    ERR_HTTP(-2),

    ERR_HTTP_FORBIDDEN(-3),

    ERR_UNAVAILABLE_OPERATION_FOR_CHANNEL_SCAN(301),

    ERR_UNAVAILABLE_OPERATION_FOR_INIT(302),

    ERR_UNAVAILABLE_OPERATION_FOR_UPDATE(303),

    ERR_UNAVAILABLE_OPERATION_FOR_HDD_FORMAT(304),

    ERR_UNAVAILABLE_OPERATION_FOR_NW_INIT(309),

    ERR_REACHED_LIMIT(400),

    ERR_INVALID_ARG(451);

    private int mValue;

    private NasneStatus(int value) {
        mValue = value;
    }

    /**
     * Linear scan of values() that returns the match; any unlisted code, such as 500, falls back
     * to ERR_UNKNOWN.
     */
    public static NasneStatus getNasneStatus(int value) {
        NasneStatus[] ss = values();
        for (NasneStatus status : ss) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return ERR_UNKNOWN;
    }

    public int getValue() {
        return mValue;
    }
}

/*
 * Maps integer FCM send results to named constants: the positive values are HTTP status codes such
 * as 200 and 503, while -1, -2 and -3 are not HTTP statuses.
 */
package com.draratro.tvsideview.common.remoteaccess;

public enum FcmResult {
    SUCCESS(200),
    UNSPECIFIED_ERROR(-1),
    INVALID_ARGUMENT(400),
    UNREGISTERED(404),
    SENDER_ID_MISMATCH(403),
    QUOTA_EXCEEDED(429),
    UNAVAILABLE(503),
    INTERNAL(500),
    THIRD_PARTY_AUTH_ERROR(401),
    APP_ACCESS_TOKEN_ERROR(-2),
    APP_UNKNOWN_ERROR(-3);

    private final int fcmResult;

    private FcmResult(int fcmResult) {
        this.fcmResult = fcmResult;
    }

    /**
     * A hand-kept list of the constants; convertFrom() iterates values() instead, so this array
     * plays no part in conversion.
     */
    public static FcmResult[] allResults() {
        return new FcmResult[] {
            SUCCESS,
            UNSPECIFIED_ERROR,
            INVALID_ARGUMENT,
            UNREGISTERED,
            SENDER_ID_MISMATCH,
            QUOTA_EXCEEDED,
            UNAVAILABLE,
            INTERNAL,
            THIRD_PARTY_AUTH_ERROR,
            APP_ACCESS_TOKEN_ERROR,
            APP_UNKNOWN_ERROR
        };
    }

    /**
     * Convert from Fcm error code.
     *
     * @param fcmResult integer value of target enum.
     * @return matched enum value, or UNSPECIFIED_ERROR if not matched.
     */
    static public FcmResult convertFrom(int fcmResult) {
        // Matches on value() in a linear scan; 429 gives QUOTA_EXCEEDED, and an unlisted status
        // such as 302 gives UNSPECIFIED_ERROR.
        for (FcmResult result : FcmResult.values()) {
            if (result.value() == fcmResult) {
                return result;
            }
        }
        return UNSPECIFIED_ERROR;
    }

    public int value() {
        return fcmResult;
    }
}

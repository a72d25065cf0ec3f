/*
 * Turns the numeric result code of an intention response into an enum constant. The numbers fall
 * into blocks: 0 to 4 general results, 100 and 200 single codes, 300 to 307 for the FB_ codes and
 * 400 to 412 for the TW_ codes. Any number outside the mapped set becomes INVALID_RESPONSE, so
 * callers always get a non-null constant.
 */
package com.draratro.tvsideview.common.csx.calutil.ugraph.part.intention;

public enum IntentionResponseCode {

    /**
     * Ordinals do not match the numeric codes beyond the first few, because INVALID_RESPONSE sits
     * at ordinal 3 with no code of its own and BDA_ERROR is ordinal 5 but code 100, so convert
     * only through getCode.
     */
    SUCCESS,

    CONNECTION_ERROR,
    INVALID_REQUEST,
    INVALID_RESPONSE,

    INTERNAL_ERROR,
    BDA_ERROR,
    LOG_ERROR,

    // FB error
    FB_ERROR,
    FB_PASSWORD_CHANGED,
    FB_TOKEN_EXPIRED,
    FB_AUTH_ERROR,
    FB_REAUTH_REQUIRED,
    FB_API_LIMIT_EXCEEDED,
    FB_NOTEXIST,
    FB_PERMISSION_DENIED,

    // TW error
    TW_ERROR,
    TW_TOKEN_EXPIRED,
    TW_API_LIMIT_EXCEEDED,
    TW_DUPLICATED,
    TW_INTERNAL_ERROR,
    TW_NOTEXIST,
    TW_OVER_CAPACITY,
    TW_NOTSUPPORTED,
    TW_SUSPENDED,
    TW_AUTH_ERROR,
    TW_CONNECTION_ERROR,
    TW_PARAM_ERROR,
    TW_ILLEGAL_RESPONSE;

    /**
     * A plain switch on exact values: 305 gives FB_API_LIMIT_EXCEEDED and 412 gives
     * TW_ILLEGAL_RESPONSE, while gaps such as 3, 308 or 413 and negative numbers reach the
     * default.
     */
    public static IntentionResponseCode getCode(final int pCode) {
        switch (pCode) {
            case 0:
                return SUCCESS;
            case 1:
                return CONNECTION_ERROR;
            case 2:
                return INVALID_REQUEST;
            case 4:
                return INTERNAL_ERROR;
            case 100:
                return BDA_ERROR;
            case 200:
                return LOG_ERROR;
            case 300:
                return FB_ERROR;
            case 301:
                return FB_PASSWORD_CHANGED;
            case 302:
                return FB_TOKEN_EXPIRED;
            case 303:
                return FB_AUTH_ERROR;
            case 304:
                return FB_REAUTH_REQUIRED;
            case 305:
                return FB_API_LIMIT_EXCEEDED;
            case 306:
                return FB_NOTEXIST;
            case 307:
                return FB_PERMISSION_DENIED;
            case 400:
                return TW_ERROR;
            case 401:
                return TW_TOKEN_EXPIRED;
            case 402:
                return TW_API_LIMIT_EXCEEDED;
            case 403:
                return TW_DUPLICATED;
            case 404:
                return TW_INTERNAL_ERROR;
            case 405:
                return TW_NOTEXIST;
            case 406:
                return TW_OVER_CAPACITY;
            case 407:
                return TW_NOTSUPPORTED;
            case 408:
                return TW_SUSPENDED;
            case 409:
                return TW_AUTH_ERROR;
            case 410:
                return TW_CONNECTION_ERROR;
            case 411:
                return TW_PARAM_ERROR;
            case 412:
                return TW_ILLEGAL_RESPONSE;
            // INVALID_RESPONSE can only be produced here, since no number maps to it directly.
            default:
                // unknown code
                return INVALID_RESPONSE;
        }
    }
}

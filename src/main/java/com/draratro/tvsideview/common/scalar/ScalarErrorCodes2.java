/*
 * Integer result codes shared by the scalar helpers. CountdownSync compares its result against
 * ERROR_NONE and raises ERROR_INTERRUPTED or ERROR_TIMEOUT itself. The HTTP group uses the
 * standard HTTP status numbers, and in the other groups each constant's name is its value. Codes
 * are bare ints, so any int, including one not listed here, can pass through CountdownSync.finish
 * and come back in ScalarSyncException.
 */
package com.draratro.tvsideview.common.scalar;

public class ScalarErrorCodes2
{
    /**
     * Standard HTTP client error statuses, 400 to 417.
     */
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_PAYMENT_REQUIRED = 402;
    public static final int HTTP_FORBIDDEN = 403;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_METHOD_NOT_ALLOWED = 405;
    public static final int HTTP_NOT_ACCEPTABLE = 406;
    public static final int HTTP_PROXY_AUTH_REQUIRED = 407;
    public static final int HTTP_REQUEST_TIMEOUT = 408;
    public static final int HTTP_CONFLICT = 409;
    public static final int HTTP_GONE = 410;
    public static final int HTTP_LENGTH_REQUIRED = 411;
    public static final int HTTP_PRECONDITION_FAILED = 412;
    public static final int HTTP_PAYLOAD_TOO_LARGE = 413;
    public static final int HTTP_URI_TOO_LONG = 414;
    public static final int HTTP_UNSUPPORTED_MEDIA_TYPE = 415;
    public static final int HTTP_RANGE_NOT_SATISFIABLE = 416;
    public static final int HTTP_EXPECTATION_FAILED = 417;
    /**
     * Standard HTTP server error statuses, 500 to 505.
     */
    public static final int HTTP_INTERNAL_ERROR = 500;
    public static final int HTTP_NOT_IMPLEMENTED = 501;
    public static final int HTTP_BAD_GATEWAY = 502;
    public static final int HTTP_SERVICE_UNAVAILABLE = 503;
    public static final int HTTP_GATEWAY_TIMEOUT = 504;
    public static final int HTTP_VERSION_NOT_SUPPORTED = 505;

    /**
     * CountdownSync throws -2 when its wait is interrupted and -3 when awaitWithTimeout runs out.
     * It never raises -1 itself.
     */
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_INTERRUPTED = -2;
    public static final int ERROR_TIMEOUT = -3;
    /**
     * This is the only value the await methods treat as success. CountdownSync starts its result
     * at 1, the same number as ERROR_1, and keeps it until completion.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_1 = 1;
    public static final int ERROR_2 = 2;
    public static final int ERROR_3 = 3;
    public static final int ERROR_5 = 5;
    public static final int ERROR_6 = 6;
    public static final int ERROR_7 = 7;
    public static final int ERROR_12 = 12;
    public static final int ERROR_14 = 14;
    public static final int ERROR_15 = 15;
    public static final int ERROR_16 = 16;

    /**
     * Five-digit codes are grouped by their leading digits, and the gaps in each run are values
     * that have no constant here.
     */
    public static final int ERROR_40000 = 40000;
    public static final int ERROR_40001 = 40001;
    public static final int ERROR_40002 = 40002;
    public static final int ERROR_40003 = 40003;
    public static final int ERROR_40005 = 40005;

    public static final int ERROR_41000 = 41000;
    public static final int ERROR_41001 = 41001;
    public static final int ERROR_41011 = 41011;
    public static final int ERROR_41012 = 41012;
    public static final int ERROR_41014 = 41014;
    public static final int ERROR_41015 = 41015;
    public static final int ERROR_41020 = 41020;

    public static final int ERROR_41200 = 41200;
    public static final int ERROR_41201 = 41201;
    public static final int ERROR_41221 = 41221;
    public static final int ERROR_41222 = 41222;
    public static final int ERROR_41223 = 41223;
    public static final int ERROR_41224 = 41224;
    public static final int ERROR_41225 = 41225;
    public static final int ERROR_41226 = 41226;
    public static final int ERROR_41227 = 41227;
    public static final int ERROR_41228 = 41228;
    public static final int ERROR_41229 = 41229;
    public static final int ERROR_41230 = 41230;
    public static final int ERROR_41231 = 41231;
    public static final int ERROR_41232 = 41232;
    public static final int ERROR_41233 = 41233;
    public static final int ERROR_41234 = 41234;
    public static final int ERROR_41235 = 41235;
    public static final int ERROR_41238 = 41238;

    public static final int ERROR_41400 = 41400;
    public static final int ERROR_41401 = 41401;
    public static final int ERROR_41402 = 41402;

    public static final int ERROR_42000 = 42000;

    /**
     * Negative counterparts of some codes above. A negative code is distinct from its positive
     * twin, so comparisons must match the sign.
     */
    public static final int ERROR_NEGATIVE_4 = -4;
    public static final int ERROR_NEGATIVE_5 = -5;
    public static final int ERROR_NEGATIVE_40000 = -40000;
    public static final int ERROR_NEGATIVE_40001 = -40001;
    public static final int ERROR_NEGATIVE_40002 = -40002;
    public static final int ERROR_NEGATIVE_40003 = -40003;
}

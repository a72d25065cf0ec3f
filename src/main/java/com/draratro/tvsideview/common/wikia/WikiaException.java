/*
 * Checked exception with an optional integer status code; the constants list the codes used, and
 * 400 and 404 have the same values as the matching HTTP status codes.
 */
package com.draratro.tvsideview.common.wikia;

public class WikiaException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int NETWORK_ERROR = 100;

    public static final int JSON_ERROR = 101;

    public static final int INVALID_PARAM_ERROR = 400;

    public static final int NO_RESULTS_ERROR = 404;

    public static final int UNKNOWN_ERROR = -1;

    /**
     * set only by the (int, String) constructor; otherwise it keeps the int default of 0.
     */
    private int mStatusCode;

    public WikiaException() {
        super();
    }

    public WikiaException(String message) {
        super(message);
    }

    public WikiaException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public WikiaException(Throwable cause) {
        super(cause);
    }

    public WikiaException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}

/*
 * Checked exception that carries an optional integer status code along with the usual message and
 * cause; callers can compare getStatusCode with the constants declared here.
 */
package com.draratro.tvsideview.common.axelspringer;

public class AxelspringerException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int NETWORK_ERROR = 100;

    public static final int JSON_ERROR = 101;

    public static final int INVALID_PARAM_ERROR = 400;

    public static final int NO_RESULTS_ERROR = 404;

    public static final int UNKNOWN_ERROR = -1;

    /**
     * stays 0 unless the (int, String) constructor is used, and 0 matches none of the constants.
     */
    private int mStatusCode;

    public AxelspringerException() {
        super();
    }

    public AxelspringerException(String message) {
        super(message);
    }

    public AxelspringerException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public AxelspringerException(Throwable cause) {
        super(cause);
    }

    public AxelspringerException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}

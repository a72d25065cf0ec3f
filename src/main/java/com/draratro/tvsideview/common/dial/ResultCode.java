package com.draratro.tvsideview.common.dial;

/**
 * Return code for DIAL.
 * Mostly a subset of HTTP Status-Code
 */
public enum ResultCode {
    /**
     * Negative codes are local outcomes, not HTTP statuses. Canceled means the task was cancelled;
     * Error covers any other failure.
     */
    Canceled(-2),

    /**
     * Unknown error.
     */
    Error(-1),

    /**
     * Success.
     */
    Ok(200),

    /**
     * Success and resource created.
     */
    Created(201),

    /**
     * Unauthorized access.
     */
    Unauthorized(401),

    /**
     * Forbidden access.
     */
    Forbidden(403),

    /**
     * Resource not found.
     */
    NotFound(404),

    /**
     * Request Entity Too Large
     */
    RequestEntityTooLarge(413),

    /**
     * Functionality not supported on receiver side.
     */
    NotImplemented(501),

    /**
     * Server busy, unable to complete the request.
     */
    ServiceUnavailable(503);

    /**
     * Holds an HTTP status value or a negative local code, as returned by getCode.
     */
    int mCode;

    private ResultCode(int codeInt) {
        mCode = codeInt;
    }

    /**
     * Returns all enum values for this enumeration type.
     *
     * @return array of all ResultCode constants
     */
    public static ResultCode[] allValues() {
        return new ResultCode[] { Canceled, Error, Ok, Created, Unauthorized, Forbidden, NotFound, RequestEntityTooLarge, NotImplemented,
                ServiceUnavailable
        };
    }

    public int getCode() {
        return mCode;
    }
}

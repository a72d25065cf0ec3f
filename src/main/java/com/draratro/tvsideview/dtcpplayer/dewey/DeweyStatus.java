package com.draratro.tvsideview.dtcpplayer.dewey;

public enum DeweyStatus {

    /**
     * Success
     */
    DEWEY_SUCCESS(0),

    /**
     * Unknown error
     */
    DEWEY_ERR_UNKNOWN(1),

    /**
     * Invalid argument
     */
    DEWEY_ERR_INVALID_ARG(2),

    /**
     * Invalid state
     */
    DEWEY_ERR_INVALID_STATE(3),

    /**
     * Requested function is not implemented
     */
    DEWEY_ERR_NOT_IMPLEMENTED(4),

    /**
     * Internal error
     */
    DEWEY_ERR_INTERNAL(5),

    /**
     * Operation canceled
     */
    DEWEY_ERR_CANCEL(6),

    /**
     * Operation timed out
     */
    DEWEY_ERR_TIMEOUT(30),

    /**
     * Resource is busy
     */
    DEWEY_ERR_BUSY(31),

    /**
     * DevCert is expired.
     */
    DEWEY_ERR_DEVCERT_EXPRIRED(7),

    /**
     * Problem on hostname of device certificate
     */
    DEWEY_ERR_AUTH_INVALID_HOSTNAME(8),

    /**
     * Failed to find auth server
     */
    DEWEY_ERR_AUTH_SERVER_NOT_FOUND(9),

    /**
     * Failed to communicate with auth server
     */
    DEWEY_ERR_AUTH_CANNOT_ACCESS(10),

    /**
     * Authentication failed with unspecified reason.
     */
    DEWEY_ERR_AUTH_FAILED(11),

    DEWEY_ERR_AUTH_FAILED_WLAN(12),

    /**
     * The key slot (internal key storage) of the remote device is full.
     */
    DEWEY_ERR_AUTH_REMOTE_SINK_REGISTRY_FULL(13),

    /**
     * Reach end of stream
     */
    DEWEY_ERR_STREAM_EOS(20),

    /**
     * Generic error of stream
     */
    DEWEY_ERR_STREAM_GENERIC(21),

    DEWEY_ERR_STREAM_DISCONNECT(35),

    /**
     * DeviceManager is required to activate.
     */
    DEWEY_ERR_DM_NEED_ACTIVATE(22),

    /**
     * DeviceManager is required to update firmware
     */
    DEWEY_ERR_DM_NEED_FIRM_UPDATE(23),

    /**
     * DeviceManager is required to setup clock
     */
    DEWEY_ERR_DM_NEED_CLOCK_SETUP(24),

    /**
     * DeviceManager detects fatal internal error.
     */
    DEWEY_ERR_DM_FATAL_INTERNAL(25),

    /**
     * DeviceManager detects fatal registry access error.
     */
    DEWEY_ERR_DM_FATAL_REGISTRY_ACCESS(26),

    /**
     * deviceManager detects the buffer for arguments are too small
     */
    DEWEY_ERR_DM_FATAL_BUFFER_TOO_SMALL(27),

    /**
     * deviceManager detects that SRM is too large
     */
    DEWEY_ERR_DM_FATAL_SRM_TOO_LARGE(28),

    /**
     * deviceManager detects that storage is cleared
     */
    DEWEY_ERR_DM_STORAGE_CLEARED(29),

    DEWEY_ERR_SAC_AUTH(31),

    DEWEY_ERR_SAC_CRYPTO(32),

    DEWEY_ERR_MOVE_COMMITMENT_ABORTED(33),

    /**
     * 0x22 is 34, the next value after 33.
     */
    DEWEY_ERR_ENDOFDATA(0x22),

    /**
     * Codes from 1001 to 1014 are HTTP-layer errors. They do not correspond to HTTP status codes.
     */
    DEWEY_ERR_HTTP_FATAL(1001),

    DEWEY_ERR_HTTP_MEM(1002),

    DEWEY_ERR_HTTP_INVALID_ARG(1003),

    DEWEY_ERR_HTTP_INVALID_STATE(1004),

    DEWEY_ERR_HTTP_TIMEOUT(1005),

    DEWEY_ERR_HTTP_CANCELED(1006),

    DEWEY_ERR_HTTP_EOS(1007),

    DEWEY_ERR_HTTP_CANNOT_CANCEL(1008),

    DEWEY_ERR_HTTP_URI(1009),

    DEWEY_ERR_HTTP_SERVER_NOT_FOUND(1010),

    DEWEY_ERR_HTTP_CANNOT_ACCESS(1011),

    DEWEY_ERR_HTTP_INTERNAL(1012),

    DEWEY_ERR_HTTP_SEND(1013),

    DEWEY_ERR_HTTP_RECV(1014),

    /**
     * HTTP status code
     */
    DEWEY_ERR_HTTP_BAD_REQUEST(1400),

    /**
     * HTTP status code
     */
    DEWEY_ERR_HTTP_FORBIDDEN(1403),

    /**
     * HTTP status code
     */
    DEWEY_ERR_HTTP_NOT_FOUND(1404),

    /**
     * HTTP status code
     */
    DEWEY_ERR_HTTP_NOT_METHOD_NOT_ALLOWED(1405),

    /**
     * HTTP status code
     */
    DEWEY_ERR_HTTP_NOT_ACCEPTABLE(1406),

    /**
     * HTTP status code
     *
     * invalid byte range request and WEB server cannot handle
     */
    DEWEY_ERR_HTTP_RANGE_ERROR(1416),

    /**
     * HTTP status code
     */
    DEWEY_ERR_HTTP_INTERNAL_SERVER_ERROR(1500),

    /**
     * HTTP status code
     */
    DEWEY_ERR_HTTP_NOT_IMPLEMENTED(1501),

    /**
     * HTTP status code
     *
     * The server is busy and cannot accept any more requests now
     */
    DEWEY_ERR_HTTP_SERVICE_UNAVAILABLE(1503),

    /**
     * HTTP status code
     *
     * Insufficient storage error
     */
    DEWEY_ERR_HTTP_INSUFFICIENT_STORAGE(1507)

    ;

    /**
     * The integer exchanged with native code. Enum order does not matter, only this value.
     */
    private int mValue;

    private DeweyStatus(int val) {
        mValue = val;
    }

    /**
     * getStatus searches only this list, so a new constant must be added here as well as above to
     * be reachable from native codes.
     */
    public static DeweyStatus[] allStatuses() {
        return new DeweyStatus[] {
                DEWEY_SUCCESS,
                DEWEY_ERR_UNKNOWN,
                DEWEY_ERR_INVALID_ARG,
                DEWEY_ERR_INVALID_STATE,
                DEWEY_ERR_NOT_IMPLEMENTED,
                DEWEY_ERR_INTERNAL,
                DEWEY_ERR_CANCEL,
                DEWEY_ERR_TIMEOUT,
                DEWEY_ERR_BUSY,
                DEWEY_ERR_DEVCERT_EXPRIRED,
                DEWEY_ERR_AUTH_INVALID_HOSTNAME,
                DEWEY_ERR_AUTH_SERVER_NOT_FOUND,
                DEWEY_ERR_AUTH_CANNOT_ACCESS,
                DEWEY_ERR_AUTH_FAILED,
                DEWEY_ERR_AUTH_FAILED_WLAN,
                DEWEY_ERR_AUTH_REMOTE_SINK_REGISTRY_FULL,
                DEWEY_ERR_STREAM_EOS,
                DEWEY_ERR_STREAM_GENERIC,
                DEWEY_ERR_STREAM_DISCONNECT,
                DEWEY_ERR_DM_NEED_ACTIVATE,
                DEWEY_ERR_DM_NEED_FIRM_UPDATE,
                DEWEY_ERR_DM_NEED_CLOCK_SETUP,
                DEWEY_ERR_DM_FATAL_INTERNAL,
                DEWEY_ERR_DM_FATAL_REGISTRY_ACCESS,
                DEWEY_ERR_DM_FATAL_BUFFER_TOO_SMALL,
                DEWEY_ERR_DM_FATAL_SRM_TOO_LARGE,
                DEWEY_ERR_DM_STORAGE_CLEARED,
                DEWEY_ERR_SAC_AUTH,
                DEWEY_ERR_SAC_CRYPTO,
                DEWEY_ERR_MOVE_COMMITMENT_ABORTED,
                DEWEY_ERR_ENDOFDATA,
                DEWEY_ERR_HTTP_FATAL,
                DEWEY_ERR_HTTP_MEM,
                DEWEY_ERR_HTTP_INVALID_ARG,
                DEWEY_ERR_HTTP_INVALID_STATE,
                DEWEY_ERR_HTTP_TIMEOUT,
                DEWEY_ERR_HTTP_CANCELED,
                DEWEY_ERR_HTTP_EOS,
                DEWEY_ERR_HTTP_CANNOT_CANCEL,
                DEWEY_ERR_HTTP_URI,
                DEWEY_ERR_HTTP_SERVER_NOT_FOUND,
                DEWEY_ERR_HTTP_CANNOT_ACCESS,
                DEWEY_ERR_HTTP_INTERNAL,
                DEWEY_ERR_HTTP_SEND,
                DEWEY_ERR_HTTP_RECV,
                DEWEY_ERR_HTTP_BAD_REQUEST,
                DEWEY_ERR_HTTP_FORBIDDEN,
                DEWEY_ERR_HTTP_NOT_FOUND,
                DEWEY_ERR_HTTP_NOT_METHOD_NOT_ALLOWED,
                DEWEY_ERR_HTTP_NOT_ACCEPTABLE,
                DEWEY_ERR_HTTP_RANGE_ERROR,
                DEWEY_ERR_HTTP_INTERNAL_SERVER_ERROR,
                DEWEY_ERR_HTTP_NOT_IMPLEMENTED,
                DEWEY_ERR_HTTP_SERVICE_UNAVAILABLE,
                DEWEY_ERR_HTTP_INSUFFICIENT_STORAGE
        };
    }

    /**
     * Linear search in allStatuses order. When two constants share a value, the earlier one in
     * that list is returned. Any value not listed maps to DEWEY_ERR_UNKNOWN, which callers cannot
     * tell apart from a real code 1.
     */
    public static DeweyStatus getStatus(int val) {
        for (DeweyStatus stat : DeweyStatus.allStatuses()) {
            if (stat.getValue() == val) {
                return stat;
            }
        }

        return DEWEY_ERR_UNKNOWN;
    }

    public int getValue() {
        return mValue;
    }
}

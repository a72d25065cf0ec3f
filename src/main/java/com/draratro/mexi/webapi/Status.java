package com.draratro.mexi.webapi;

/**
 * Status of a web API request. The codes are the ones the device returns in "error" (1 to 16,
 * 40000 and above), the HTTP status codes of a failed exchange, and 0 for success. Codes that
 * have no constant here (for example an HTTP code) are made by {@link #valueOf(int)}.
 */
public final class Status {
    public static final Status OK = new Status(0, "OK");
    public static final Status ANY = new Status(1, "Any");
    public static final Status RESPONSE_TIMEOUT = new Status(2, "Timeout");
    public static final Status ILLEGAL_ARGUMENT = new Status(3, "Illegal Argument");
    public static final Status ILLEGAL_REQUEST = new Status(5, "Illegal Request");
    public static final Status ILLEGAL_RESPONSE = new Status(6, "Illegal Response");
    public static final Status ILLEGAL_STATE = new Status(7, "Illegal State");
    public static final Status NO_SUCH_METHOD = new Status(12, "No Such Method");
    public static final Status UNSUPPORTED_VERSION = new Status(14, "Unsupported Version");
    public static final Status UNSUPPORTED_OPERATION = new Status(15, "Unsupported Operation");
    public static final Status TRANSPORT_DISCONNECTED = new Status(16, "Transport Disconnected");
    public static final Status CLIENT_INTERNAL_ERROR = new Status(-1, "Client Internal Error");

    private static final Status[] KNOWN = {
        OK, ANY, RESPONSE_TIMEOUT, ILLEGAL_ARGUMENT, ILLEGAL_REQUEST, ILLEGAL_RESPONSE, ILLEGAL_STATE,
        NO_SUCH_METHOD, UNSUPPORTED_VERSION, UNSUPPORTED_OPERATION, TRANSPORT_DISCONNECTED,
        CLIENT_INTERNAL_ERROR
    };

    private final int code;
    private final String message;

    private Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns the constant with the code, or a new status carrying it.
     */
    public static Status valueOf(int code) {
        for (Status status : KNOWN) {
            if (status.code == code) {
                return status;
            }
        }
        return new Status(code, "Status " + code);
    }

    public int toInt() {
        return code;
    }

    public String toMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Status && ((Status) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}

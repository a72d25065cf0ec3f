/*
 * Enumerates the outcomes of a streaming attempt, each with a fixed integer code, and converts
 * three kinds of input into them: raw result values, SOAP statuses and device service statuses.
 * Codes are grouped by range: 0 success, -1 to -3 general and network errors, -1000s access,
 * -2000s local or remote route, -3000s device busy states, -4000s service-id problems and -5000
 * transfer. Each converter falls back to CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN for inputs it does not
 * list, so none of them returns null.
 */
package com.draratro.tvsideview.common.player;

import com.draratro.tvsideview.common.soap.SoapStatus;

public enum StreamingResult {
    CAN_STREAMING_PLAY(0),
    CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN(-1),
    CAN_NOT_STREAMING_PLAY_ERR_NETWORK(-2),
    CAN_NOT_STREAMING_PLAY_ERR_NETWORK_SOCKET_TIMEOUT(-3),
    CAN_NOT_STREAMING_PLAY_FORBIDDEN(-1000),
    CAN_NOT_STREAMING_PLAY_NO_SUCH_OBJECT(-1001),
    CAN_NOT_STREAMING_PLAY_LOCAL(-2000),
    CAN_NOT_STREAMING_PLAY_REMOTE(-2001),
    CAN_NOT_STREAMING_PLAY_REMOTE_NOT_REGISTERED(-2002),
    CAN_NOT_STREAMING_PLAY_BECAUSE_RECORDING(-3001),
    CAN_NOT_STREAMING_PLAY_BECAUSE_SETUP(-3002),
    CAN_NOT_STREAMING_PLAY_BECAUSE_DLNA_DLF(-3003),
    CAN_NOT_STREAMING_PLAY_BECAUSE_INHIBIT_CHANNEL(-3004),
    CAN_NOT_STREAMING_PLAY_BECAUSE_POWER_STATE(-3005),
    CAN_NOT_STREAMING_PLAY_BECAUSE_RE_ENCORDING(-3006),
    CAN_NOT_STREAMING_PLAY_BECAUSE_DUBBING(-3007),
    CAN_NOT_STREAMING_PLAY_BECAUSE_OTHER(-3099),
    CAN_NOT_STREAMING_PLAY_NO_SERVICEID(-4000),
    CAN_NOT_STREAMING_PLAY_DOES_NOT_MATCH_SERVICEID(-4001),
    CAN_NOT_TRANSFER_NO_TARGET_RES(-5000);

    /**
     * Set once in the constructor; this is the value getValue reports to logs and callers.
     */
    private int mValue;

    private StreamingResult(int value) {
        mValue = value;
    }

    /**
     * Returns a new array of all twenty constants in declaration order, so a caller can change it
     * without affecting other callers.
     */
    public static StreamingResult[] getAll() {
        return new StreamingResult[]{
                CAN_STREAMING_PLAY,
                CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN,
                CAN_NOT_STREAMING_PLAY_ERR_NETWORK,
                CAN_NOT_STREAMING_PLAY_ERR_NETWORK_SOCKET_TIMEOUT,
                CAN_NOT_STREAMING_PLAY_FORBIDDEN,
                CAN_NOT_STREAMING_PLAY_NO_SUCH_OBJECT,
                CAN_NOT_STREAMING_PLAY_LOCAL,
                CAN_NOT_STREAMING_PLAY_REMOTE,
                CAN_NOT_STREAMING_PLAY_REMOTE_NOT_REGISTERED,
                CAN_NOT_STREAMING_PLAY_BECAUSE_RECORDING,
                CAN_NOT_STREAMING_PLAY_BECAUSE_SETUP,
                CAN_NOT_STREAMING_PLAY_BECAUSE_DLNA_DLF,
                CAN_NOT_STREAMING_PLAY_BECAUSE_INHIBIT_CHANNEL,
                CAN_NOT_STREAMING_PLAY_BECAUSE_POWER_STATE,
                CAN_NOT_STREAMING_PLAY_BECAUSE_RE_ENCORDING,
                CAN_NOT_STREAMING_PLAY_BECAUSE_DUBBING,
                CAN_NOT_STREAMING_PLAY_BECAUSE_OTHER,
                CAN_NOT_STREAMING_PLAY_NO_SERVICEID,
                CAN_NOT_STREAMING_PLAY_DOES_NOT_MATCH_SERVICEID,
                CAN_NOT_TRANSFER_NO_TARGET_RES
        };
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Linear search over the constants: -2000 gives CAN_NOT_STREAMING_PLAY_LOCAL, while an
     * unlisted value such as 7 gives ERR_UNKNOWN, the same result as -1.
     */
    public static StreamingResult getStreamingResult(int value) {
        for (StreamingResult status : StreamingResult.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN;
    }

    /**
     * Converts the int through SoapStatus.getSoapStatus first, so whatever that returns for an
     * unknown code decides the result.
     */
    public static StreamingResult getStreamingResultFromSoapStatus(int value) {
        return getStreamingResultFromSoapStatus(SoapStatus.getSoapStatus(value));
    }

    /**
     * Seven SOAP statuses map to six results, with ERR_NO_SUCH_OBJECT and
     * ERR_XSRS_NO_SUCH_TITLE_ID both giving NO_SUCH_OBJECT. Every other status,
     * ERR_XSRS_INVALID_VALUE included, becomes ERR_UNKNOWN.
     */
    public static StreamingResult getStreamingResultFromSoapStatus(SoapStatus status) {
        switch (status) {
            case SUCCESS:
                return CAN_STREAMING_PLAY;
            case ERR_UNKNOWN:
                return CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN;
            case ERR_NETWORK:
                return CAN_NOT_STREAMING_PLAY_ERR_NETWORK;
            case ERR_NETWORK_SOCKET_TIMEOUT:
                return CAN_NOT_STREAMING_PLAY_ERR_NETWORK_SOCKET_TIMEOUT;
            case ERR_FORBIDDEN:
                return CAN_NOT_STREAMING_PLAY_FORBIDDEN;
            case ERR_NO_SUCH_OBJECT:
            case ERR_XSRS_NO_SUCH_TITLE_ID:
                return CAN_NOT_STREAMING_PLAY_NO_SUCH_OBJECT;
        }
        return CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN;
    }

    /**
     * Maps device service statuses 1 to 6 and 999 onto the -3000 busy-state results; for example,
     * 4 gives POWER_STATE (-3005). 0 or any other value gives ERR_UNKNOWN, and INHIBIT_CHANNEL is
     * never produced here.
     */
    public static StreamingResult getStreamingResultFromServiceStatus(int status) {
        switch (status) {
            case 1:
                return CAN_NOT_STREAMING_PLAY_BECAUSE_RECORDING;
            case 2:
                return CAN_NOT_STREAMING_PLAY_BECAUSE_SETUP;
            case 3:
                return CAN_NOT_STREAMING_PLAY_BECAUSE_DLNA_DLF;
            case 4:
                return CAN_NOT_STREAMING_PLAY_BECAUSE_POWER_STATE;
            case 5:
                return CAN_NOT_STREAMING_PLAY_BECAUSE_RE_ENCORDING;
            case 6:
                return CAN_NOT_STREAMING_PLAY_BECAUSE_DUBBING;
            case 999:
                return CAN_NOT_STREAMING_PLAY_BECAUSE_OTHER;
        }
        return CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN;
    }
}

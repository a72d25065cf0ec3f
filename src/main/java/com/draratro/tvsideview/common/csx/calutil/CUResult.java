/*
 * Carries the outcome of a call as a Type plus an integer code, with an optional JSON body and a
 * start/end time pair. isWithinValidPeriod combines the code and those times with the current
 * clock, while static helpers turn a few integer error codes into text and tell which of them are
 * recognized. Shared predefined results pair each Type except EXTERNAL_ERROR with code -1.
 */
package com.draratro.tvsideview.common.csx.calutil;

import org.json.JSONObject;

public class CUResult {
    public final Type type;
    public final int code;
    public JSONObject json = null;
    /**
     * Both times are compared with the clock in whole seconds; if either is left at 0,
     * isWithinValidPeriod returns false.
     */
    public long startTime = 0;
    public long endTime = 0;

    /** constructor. */
    public CUResult(final Type type, final int code) {
        this.type = type;
        this.code = code;
    }
    public int getCode() {
        return this.code;
    }
    public long getEndTime() {
        return this.endTime;
    }
    public long getStartTime() {
        return this.startTime;
    }
    public JSONObject getJson() {
        return this.json;
    }
    /**
     * @return the type
     */
    public Type getType() {
        return type;
    }
    public enum Type {
        SUCCESS, GENERAL_ERROR,EXTERNAL_ERROR, ILLEGAL_RESPONSE, FATAL, NOT_INITIALIZED, CLIENT_NOT_READY, INVALID_PARAMS, REJECTED;
    }
    /** should be code of specific error . */
    public boolean isSpecificErrorCode() {
        return (201457929 == this.getCode());
    }
    public boolean isWithinValidPeriod() {
        // Only a result carrying code 201457921 can be in its valid period; any other code returns
        // false before the times are looked at.
        if (201457921 != this.getCode()) {
            return false;
        }
        if ((0 == this.startTime) || (0 == this.endTime)) {
            return false;
        }
        return isWithinTimeWindow();
    }
    private boolean isWithinTimeWindow() {
        // Milliseconds are divided down to seconds, and the window includes both ends: with
        // startTime 100 and endTime 200, now values of 100 and 200 pass and 201 fails.
        final long now = System.currentTimeMillis() / 1000;
        if ((now < this.startTime) || (this.endTime < now)) {
            return false;
        }
        return true;
    }
    public static final String TAG = "CUResult";
    public static final String getErrorMessage(final int enclaveError) {
        // Unlisted codes get a fixed fallback text rather than null, so the return value can
        // always be logged.
        switch (enclaveError) {
            case 201457927:
                return "EnclaveError.RESULT_ERR_CSX_CLIENT_UNKNOWN or EnclaveError.RESULT_ERR_HTTP_CLIENT_UNKNOWN";
            case 201457926:
                return "EnclaveError.RESULT_ERR_CSX_NOT_FOUND or EnclaveError.RESULT_ERR_HTTP_NOT_FOUND";
            case 201392389:
                return "EnclaveError.RESULT_ERR_INVALID_PARAMETER";
            default:
                return "this enclaveError is not asserted";
        }
    }
    /* STATIC APIS */
    public static final boolean isKnownErrorCode(final int enclaveError) {
        // Lists the same three codes as getErrorMessage; a code added to one switch must be added
        // to the other to keep the two in step.
        switch (enclaveError) {
            case 201457927:
            case 201457926:
            case 201392389:
                return true;
            default:
                return false;
        }
    }
    /** Predefined results. */
    public static final CUResult SUCCESS_RESULT = new CUResult(Type.SUCCESS, -1);
    public static final CUResult GENERAL_ERROR_RESULT = new CUResult(Type.GENERAL_ERROR, -1);
    public static final CUResult ILLEGAL_RESPONSE_RESULT = new CUResult(Type.ILLEGAL_RESPONSE, -1);
    public static final CUResult FATAL_RESULT = new CUResult(Type.FATAL, -1);
    public static final CUResult NOT_INITIALIZED_RESULT = new CUResult(Type.NOT_INITIALIZED, -1);
    public static final CUResult CLIENT_NOT_READY_RESULT = new CUResult(Type.CLIENT_NOT_READY, -1);
    public static final CUResult INVALID_PARAMS_RESULT = new CUResult(Type.INVALID_PARAMS, -1);
    public static final CUResult REJECTED_RESULT = new CUResult(Type.REJECTED, -1);
}

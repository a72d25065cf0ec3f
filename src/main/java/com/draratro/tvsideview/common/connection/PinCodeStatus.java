package com.draratro.tvsideview.common.connection;

/**
 * OK is the only status that does not describe a problem.
 */
public enum PinCodeStatus {
    /** status is OK */
    OK,
    /** Pincode is not inputted */
    NO_INPUT,
    /** Pincode has non-numeric characters */
    NOT_NUMBER,
    /** length of Pincode is invalid */
    INVALID_LENGTH,
    /** General error */
    GENERAL_ERROR;
}

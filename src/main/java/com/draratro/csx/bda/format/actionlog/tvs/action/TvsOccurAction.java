/*
 * Records an occurrence as a mandatory function name plus an optional error code and error
 * message. Each string getter declares its length bounds through @Restriction, using the constants
 * below, and the setters assign values as given.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsOccurAction {

    /**
     * Function is the only mandatory field here, and it starts null like the others.
     */
    @Restriction(mandatory = true, max = FUNCTION_MAX_LENGTH, min = FUNCTION_MIN_LENGTH)
    public String getFunction() {
        return function;
    }
    public void setFunction(String function) {
        this.function = function;
    }
    @Restriction(max = ERROR_CODE_MAX_LENGTH, min = ERROR_CODE_MIN_LENGTH)
    public String getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    @Restriction(max = ERROR_MESSAGE_MAX_LENGTH, min = ERROR_MESSAGE_MIN_LENGTH)
    public String getErrorMessage() {
        return errorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public static final int FUNCTION_MAX_LENGTH      = 128;
    public static final int FUNCTION_MIN_LENGTH      = 1;
    /**
     * The error code takes 1 to 128 characters. The message allows up to 256, twice the function
     * and code limit.
     */
    public static final int ERROR_CODE_MAX_LENGTH      = 128;
    public static final int ERROR_CODE_MIN_LENGTH      = 1;
    public static final int ERROR_MESSAGE_MAX_LENGTH      = 256;
    public static final int ERROR_MESSAGE_MIN_LENGTH      = 1;

    /**
     * All three start null, so an instance built without setFunction leaves the mandatory field
     * empty.
     */
    private String function = null;
    private String errorCode = null;
    private String errorMessage = null;
}

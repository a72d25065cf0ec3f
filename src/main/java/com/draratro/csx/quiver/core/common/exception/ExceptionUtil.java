package com.draratro.csx.quiver.core.common.exception;

import androidx.annotation.NonNull;

/**
 * Utility for the exception class.
 *
 * @see BaseRuntimeException
 */
public class ExceptionUtil {

    /**
     * Not used.
     */
    private ExceptionUtil() {
    }

    /**
     * Format exception "code".
     *
     * @param groupCode  Group Code of exception class.
     * @param subCode    Sub Group Code by module of quiver.
     * @param exSerialNo Serial No of the exception in the module.
     * @return int   error code number
     */
    public static int formatCode(final int groupCode,
                                 final int subCode,
                                 final int exSerialNo) {
        // Packs three fields as decimal digits: group 10, sub 2 and serial 3 give 100203. Sub and
        // serial must stay within 0 to 99 or they spill into the next field; no range or overflow
        // check is made.
        return (groupCode * 10000) + (subCode * 100) + exSerialNo;
    }

    /**
     * Format exception "message" with code.
     *
     * @param code Number of error code. For example : 1234
     * @param msg  Specific error message describing detail.
     * @return String the format of message
     *                Example: QVR-ERR-1234: error happen!
     */
    @NonNull
    public static String formatMessage(final int code, @NonNull final String msg) {
        // if the message is empty -> return empty string.
        if (msg.isEmpty()) {
            // An empty message is returned as it is, without the "QVR-ERR-" prefix or the code.
            return msg;
        }

        // else return message string with code.
        return "QVR-ERR-" + code + ": " + msg;
    }

}

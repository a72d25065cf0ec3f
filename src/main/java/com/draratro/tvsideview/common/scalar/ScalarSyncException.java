/*
 * Checked exception carrying an integer code and a text, taken either from raw values or from a
 * Status via toInt() and toMessage().
 */
package com.draratro.tvsideview.common.scalar;

import com.draratro.mexi.webapi.Status;

public class ScalarSyncException extends Exception {

    private static final long serialVersionUID = 4576416241328511161L;
    private final int code;
    private final String message;

    public ScalarSyncException(int code) {
        this.code = code;
        // The text lives only in this field; Exception is built without a message, so getMessage()
        // returns null whichever constructor is used.
        message = "";
    }

    public ScalarSyncException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ScalarSyncException(Status status) {
        this.code = status.toInt();
        this.message = status.toMessage();
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}

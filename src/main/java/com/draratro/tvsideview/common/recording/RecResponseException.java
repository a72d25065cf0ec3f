/*
 * Unchecked exception carrying an integer status and a message; the one-argument constructor
 * stores an empty message, and getMessage returns the stored message instead of the superclass's.
 */
package com.draratro.tvsideview.common.recording;

public class RecResponseException extends RuntimeException {

    private static final long serialVersionUID = 7074354856199957364L;
    private final Integer mStatus;
    private final String mMessage;

    public RecResponseException(int status, String message) {
        mStatus = status;
        mMessage = message;
    }

    public RecResponseException(int status) {
        mStatus = status;
        mMessage = "";
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public Integer getStatus() {
        return mStatus;
    }
}

package com.draratro.csx.quiver.userfront.exception;

import androidx.annotation.Nullable;

/**
 * Exception thrown when the client-side has cancelled processing for the running http call.<br>
 * The reason for cancellation can be read from {@link #getMessage()}<br>
 */
@SuppressWarnings("unused")
public class UserFrontCancellationException extends UserFrontCommonException {

    /**
     * Code 3 within sub-group 0 of group 13; the cancellation reason travels as the message.
     */
    public static final int EXCEPTION_CODE = 3;

    public UserFrontCancellationException(@Nullable String reason) {
        super(reason);
    }

    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }

}

package com.draratro.csx.quiver.userfront.exception;

import androidx.annotation.Nullable;

/**
 * Exception thrown when an {@link java.io.IOException} occurs during the process of communicating with UserFront.<br>
 * The type of IOException can be read from {@link #getCause()}<br>
 */
@SuppressWarnings("unused")
public class UserFrontExecutionException extends UserFrontCommonException {

    /**
     * Code 2. The constructor that takes a cause keeps the IOException from the http call
     * available through getCause.
     */
    public static final int EXCEPTION_CODE = 2;

    public UserFrontExecutionException(@Nullable String message) {
        super(message);
    }

    public UserFrontExecutionException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }

}

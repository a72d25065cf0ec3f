package com.draratro.csx.quiver.userfront.exception;

import d.a.H;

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

    public UserFrontExecutionException(@H String message) {
        super(message);
    }

    public UserFrontExecutionException(@H String message, @H Throwable cause) {
        super(message, cause);
    }

    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }

}

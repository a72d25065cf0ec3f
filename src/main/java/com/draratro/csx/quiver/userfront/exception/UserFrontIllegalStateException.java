package com.draratro.csx.quiver.userfront.exception;

import androidx.annotation.Nullable;

/**
 * Exception thrown when a method has been invoked at an illegal or inappropriate time.<br>
 */
@SuppressWarnings("unused")
public class UserFrontIllegalStateException extends UserFrontCommonException {

    /**
     * Code 1, as the family rule requires; unlike its siblings it has no constructor taking a
     * cause.
     */
    public static final int EXCEPTION_CODE = 1;

    public UserFrontIllegalStateException(@Nullable String message) {
        super(message);
    }

    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }

}

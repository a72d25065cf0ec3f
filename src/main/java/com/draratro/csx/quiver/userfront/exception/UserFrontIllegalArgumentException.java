/*
 * Marks a bad argument from the caller within the common UserFront exception family. It reports
 * exception code 0, and its superclasses supply the group and sub-group codes. An optional cause
 * can carry the underlying error, as when JSON or URL parsing fails.
 */
package com.draratro.csx.quiver.userfront.exception;

import androidx.annotation.Nullable;

/**
 * Exception thrown when the client has passed an illegal or inappropriate argument.<br>
 */
@SuppressWarnings("unused")
public class UserFrontIllegalArgumentException extends UserFrontCommonException {

    public static final int EXCEPTION_CODE = 0;

    public UserFrontIllegalArgumentException(@Nullable String message) {
        super(message);
    }

    public UserFrontIllegalArgumentException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }

}

package com.draratro.csx.quiver.userfront.exception;

import androidx.annotation.Nullable;

/**
 * All exceptions thrown during any operations on UserFront apis belong to this exception family.<br><br>
 *
 * Exceptions belonging to this family follow a specific protocol.<br>
 * {@link #getExceptionGroupCode()} returns {@link UserFrontException#EXCEPTION_GROUP_CODE} <br>
 * {@link #getExceptionSubGroupCode()} returns {@value #EXCEPTION_SUB_GROUP_CODE}<br>
 * {@link #getExceptionCode()} corresponds to a number which uniquely identifies all exceptions in this family.<br>
 *
 * For details regarding the exact {@link #getExceptionCode()} corresponding to each exception in this
 * family, refer to the exception documentation.<br><br>
 *
 * As a rule, {@link UserFrontIllegalArgumentException} have {@link #getExceptionCode()} 0<br>
 * and {@link UserFrontIllegalStateException} have {@link #getExceptionCode()} 1.<br>
 * Any other exceptions follow no specific rules.<br>
 *
 */
public abstract class UserFrontCommonException extends UserFrontException {

    /**
     * Sub-group 0 is shared by the whole family. Codes in use are 0 for argument, 1 for state, 2
     * for execution and 3 for cancellation, so a new subclass needs an unused code.
     */
    public static final int EXCEPTION_SUB_GROUP_CODE = 0;

    public UserFrontCommonException(@Nullable String message) {
        super(message);
    }

    public UserFrontCommonException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    @Override
    public int getExceptionSubGroupCode() {
        return EXCEPTION_SUB_GROUP_CODE;
    }

}

package com.draratro.csx.quiver.userfront.exception;

import com.draratro.csx.quiver.core.common.exception.BaseRuntimeException;

import androidx.annotation.Nullable;

/**
 * All exceptions thrown by UserFront belong to this exception family.<br><br>
 *
 * {@link #getExceptionGroupCode} returns {@value #EXCEPTION_GROUP_CODE} for all exceptions belonging to this family.<br>
 */
public abstract class UserFrontException extends BaseRuntimeException {

    /**
     * Group code 13 marks every UserFront exception; subclasses only set the sub-group and the
     * exception code.
     */
    public static final int EXCEPTION_GROUP_CODE = 13;

    public UserFrontException(@Nullable String message) {
        super(message);
    }

    public UserFrontException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    @Override
    public int getExceptionGroupCode() {
        return EXCEPTION_GROUP_CODE;
    }

}

package com.draratro.csx.quiver.core.common.exception;

import androidx.annotation.Nullable;

/**
 * The base of every quiver exception family. An exception is identified by its group code
 * (the module family), its sub-group code and its code within the sub-group.
 *
 * @see ExceptionUtil
 */
public abstract class BaseRuntimeException extends RuntimeException {

    public BaseRuntimeException(@Nullable String msg) {
        super(msg);
    }

    public BaseRuntimeException(@Nullable String msg, @Nullable Throwable cause) {
        super(msg, cause);
    }

    public abstract int getExceptionGroupCode();

    public abstract int getExceptionSubGroupCode();

    public abstract int getExceptionCode();

}

package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.exception.CoreRuntimeException;

/**
 * Base exception for the loader.
 */
public abstract class LoaderException extends CoreRuntimeException {

    /**
     * The sub group code of this exception.
     */
    private static final int EXCEPTION_SUB_GROUP_CODE = 5;

    /**
     * The constructor accepting message information of the exception occurred.
     *
     * @param message the detail message of the thrown exception
     */
    public LoaderException(@Nullable String message) {
        super(message);
    }

    /**
     * The constructor accepting message and cause.
     *
     * @param message the detail message of the thrown exception
     * @param cause   the cause of the thrown exception
     */
    public LoaderException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    // The exception code shall be set by the extended exception class.

    @Override
    public int getExceptionSubGroupCode() {
        // Every loader exception shares sub group code 5. Subclasses differ only through
        // getExceptionCode, so a new subclass must return its own code from
        // LoaderConstants.ExceptionCodes.
        return EXCEPTION_SUB_GROUP_CODE;
    }
}

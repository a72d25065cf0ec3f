package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConstants;

/**
 * The exception caused by an exception occurred on executing.
 */
public class LoaderExecutionException extends LoaderException {

    /**
     * The type code of this exception.
     */
    private static final int EXCEPTION_CODE = LoaderConstants.ExceptionCodes.EXECUTION;

    /**
     * The constructor accepting message information of the exception occurred.
     *
     * @param message the detail message of the thrown exception
     */
    public LoaderExecutionException(@Nullable String message) {
        super(message);
    }

    /**
     * The constructor accepting message and cause.
     *
     * @param message the detail message of the thrown exception
     * @param cause   the cause of the thrown exception
     */
    public LoaderExecutionException(@Nullable String message, @Nullable Throwable cause) {
        // Use this form when wrapping a lower-level failure, so the cause is kept for getCause and
        // stack traces.
        super(message, cause);
    }

    /**
     * Returns 2 (EXECUTION) whichever constructor was used, with or without a cause.
     */
    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }
}

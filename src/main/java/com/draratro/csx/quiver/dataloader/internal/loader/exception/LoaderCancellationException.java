package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConstants;

/**
 * The exception caused by the cancellation operation while the task is running.
 */
public class LoaderCancellationException extends LoaderException {

    /**
     * Type code 3 (CANCELLATION). Combined with the shared sub group code, it tells cancellation
     * apart from the other loader failures.
     */
    private static final int EXCEPTION_CODE = LoaderConstants.ExceptionCodes.CANCELLATION;

    /**
     * The constructor accepting message information of the exception occurred.
     *
     * @param message the detail message of the thrown exception
     */
    public LoaderCancellationException(@Nullable String message) {
        super(message);
    }

    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }
}

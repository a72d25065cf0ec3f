package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConstants;

/**
 * Exception for being passed with illegal or inappropriate arguments.
 */
public class LoaderIllegalArgumentException extends LoaderException {

    /**
     * Type code 0 (ILLEGAL_ARGUMENT). Callers can tell the failure kind from this code without
     * checking the exception class.
     */
    private static final int EXCEPTION_CODE = LoaderConstants.ExceptionCodes.ILLEGAL_ARGUMENT;

    /**
     * The constructor accepting message information of the exception occurred.
     *
     * @param message the detail message of the thrown exception
     */
    public LoaderIllegalArgumentException(@Nullable String message) {
        super(message);
    }

    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }
}

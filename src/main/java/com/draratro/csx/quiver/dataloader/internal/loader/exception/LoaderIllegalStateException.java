package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConstants;

/**
 * The exception caused by interaction method being not accessible properly in object current state.
 */
public class LoaderIllegalStateException extends LoaderException {

    /**
     * Type code 1 (ILLEGAL_STATE). The five loader exception classes use codes 0 to 4, one each,
     * so this value identifies the class.
     */
    private static final int EXCEPTION_CODE = LoaderConstants.ExceptionCodes.ILLEGAL_STATE;

    /**
     * The constructor accepting message information of the exception occurred.
     *
     * @param message the detail message of the thrown exception
     */
    public LoaderIllegalStateException(@Nullable String message) {
        super(message);
    }

    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }
}

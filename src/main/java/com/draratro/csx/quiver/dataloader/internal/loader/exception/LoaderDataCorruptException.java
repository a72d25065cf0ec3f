package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConstants;

/**
 * The exception indicating corrupt data.
 */
public class LoaderDataCorruptException extends LoaderException {

    /**
     * The type code of this exception.
     */
    private static final int EXCEPTION_CODE = LoaderConstants.ExceptionCodes.DATA_CORRUPT;

    /**
     * The constructor accepting message information of the exception occurred.
     *
     * @param message the detail message of the thrown exception
     */
    public LoaderDataCorruptException(@Nullable String message) {
        super(message);
    }

    /**
     * Returns 4 (DATA_CORRUPT). Together with sub group code 5 from LoaderException, this marks
     * corrupt data rather than an execution or argument failure.
     */
    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }
}

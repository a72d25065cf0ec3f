package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

/**
 * Exception to indicate that illegal argument or parameters are found in processes to execute data download with
 * {@link DataLoader}.
 */
public class DataLoaderIllegalArgumentException extends DataLoaderCommonException {

    /**
     * An exception code for {@link DataLoaderIllegalArgumentException}.
     */
    private static final int EXCEPTION_CODE = 0;

    /**
     * Constructs a new {@link DataLoaderIllegalArgumentException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     */
    public DataLoaderIllegalArgumentException(@Nullable String message) {
        super(message);
    }

    /**
     * Constructs a new {@link DataLoaderIllegalArgumentException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     * @param cause   The cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public DataLoaderIllegalArgumentException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    /**
     * Code 0 matches ExceptionCodes.ILLEGAL_ARGUMENT. It has the same value as the common
     * sub-group code, but the two are read through separate getters. Keep it unique among
     * exception codes in this sub-group.
     */
    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }

}

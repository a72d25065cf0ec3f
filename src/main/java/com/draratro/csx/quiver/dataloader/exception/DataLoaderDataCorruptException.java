package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

/**
 * Thrown when data corruption is detected in the downloaded data.
 */
public class DataLoaderDataCorruptException extends DataLoaderCommonException {

    /**
     * An exception code for {@link DataLoaderDataCorruptException}.
     */
    private static final int EXCEPTION_CODE = 4;

    /**
     * Constructs a new {@link DataLoaderDataCorruptException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     */
    public DataLoaderDataCorruptException(@Nullable String message) {
        super(message);
    }

    /**
     * Constructs a new {@link DataLoaderDataCorruptException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     * @param cause   The cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public DataLoaderDataCorruptException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    /**
     * Code 4 matches ExceptionCodes.DATA_CORRUPT. It must stay distinct from the other codes in
     * the common sub-group (0 to 3), or callers that read codes cannot tell corruption from other
     * failures.
     */
    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }

}

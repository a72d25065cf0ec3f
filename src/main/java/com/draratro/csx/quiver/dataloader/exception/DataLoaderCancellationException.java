package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

/**
 * Thrown to indicate the request was cancelled while it is being sent or being processed.
 */
public class DataLoaderCancellationException extends DataLoaderCommonException {

    /**
     * An exception code for {@link DataLoaderCancellationException}.
     */
    private static final int EXCEPTION_CODE = 3;

    /**
     * Constructs a new {@link DataLoaderCancellationException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     */
    public DataLoaderCancellationException(@Nullable String message) {
        super(message);
    }

    /**
     * Constructs a new {@link DataLoaderCancellationException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     * @param cause   The cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public DataLoaderCancellationException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    /**
     * Code 3 matches DataLoaderConstants.ExceptionCodes.CANCELLATION. Together with sub-group 0
     * and group 12, it identifies this exception. The value here is a private copy, so change both
     * places together.
     */
    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }

}

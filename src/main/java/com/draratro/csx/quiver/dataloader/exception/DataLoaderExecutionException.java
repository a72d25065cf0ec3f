package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

/**
 * Thrown for miscellaneous problems that may arise while processes to execute data download with {@link DataLoader}.
 */
public class DataLoaderExecutionException extends DataLoaderCommonException {

    /**
     * An exception code for {@link DataLoaderExecutionException}.
     */
    private static final int EXCEPTION_CODE = 2;

    /**
     * Constructs a new {@link DataLoaderExecutionException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     */
    public DataLoaderExecutionException(@Nullable String message) {
        super(message);
    }

    /**
     * Constructs a new {@link DataLoaderExecutionException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     * @param cause   The cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public DataLoaderExecutionException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    /**
     * Code 2 matches ExceptionCodes.EXECUTION. It is the catch-all: DataLoaderFuture and the
     * callback bridge use it for loader failures that are neither cancellation nor corruption, and
     * result parsing and reading throw it too.
     */
    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }

}

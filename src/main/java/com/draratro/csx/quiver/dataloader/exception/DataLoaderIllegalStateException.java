package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

/**
 * Exception to indicate that illegal state is detected in processes to execute data download with {@link DataLoader}.
 */
public class DataLoaderIllegalStateException extends DataLoaderCommonException {

    /**
     * An exception code for {@link DataLoaderIllegalStateException}.
     */
    private static final int EXCEPTION_CODE = 1;

    /**
     * Constructs a new {@link DataLoaderIllegalStateException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     */
    public DataLoaderIllegalStateException(@Nullable String message) {
        super(message);
    }

    /**
     * Constructs a new {@link DataLoaderIllegalStateException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     * @param cause   The cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public DataLoaderIllegalStateException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    /**
     * Code 1 matches ExceptionCodes.ILLEGAL_STATE. Each concrete class keeps its own private copy
     * of the code rather than reading DataLoaderConstants, so any renumbering has to be done in
     * both places.
     */
    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }

}

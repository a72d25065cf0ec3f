package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.exception.BaseRuntimeException;

/**
 * Defines common group exception.
 */
public abstract class DataLoaderException extends BaseRuntimeException {

    /**
     * An exception group code for {@link DataLoaderException}.
     */
    private static final int EXCEPTION_GROUP_CODE = 12;

    /**
     * Constructs a new {@link DataLoaderException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     */
    public DataLoaderException(@Nullable String message) {
        super(message);
    }

    /**
     * Constructs a new {@link DataLoaderException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     * @param cause   The cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public DataLoaderException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    /**
     * @return The group code of this exception.
     */
    @Override
    public int getExceptionGroupCode() {
        // Group code 12 is shared by every exception in this package. With the sub-group and
        // exception codes it forms the full identity of an error, so changing it alters what
        // callers see for all of them.
        return EXCEPTION_GROUP_CODE;
    }

}

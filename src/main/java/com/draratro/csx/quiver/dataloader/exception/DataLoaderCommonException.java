package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

/**
 * Defines common sub-group exception.
 */
public abstract class DataLoaderCommonException extends DataLoaderException {

    /**
     * An exception sub-group code for {@link DataLoaderCommonException}.
     */
    private static final int EXCEPTION_SUB_GROUP_CODE = 0;

    /**
     * Constructs a new {@link DataLoaderCommonException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     */
    public DataLoaderCommonException(@Nullable String message) {
        super(message);
    }

    /**
     * Constructs a new {@link DataLoaderCommonException} with the specified detailed message.
     *
     * @param message The detailed message for the exception.
     * @param cause   The cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public DataLoaderCommonException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    /**
     * Sub-group 0 matches DataLoaderConstants.SubGroupCodes.COMMON. Every concrete exception in
     * this package inherits it, so subclasses supply only their own exception code, which must be
     * unique within this sub-group.
     */
    @Override
    public int getExceptionSubGroupCode() {
        return EXCEPTION_SUB_GROUP_CODE;
    }

}

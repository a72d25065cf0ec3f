package com.draratro.csx.quiver.analytics.exception;

import androidx.annotation.Nullable;

/**
 * Abstract exception to conclude common exceptions for {@link com.draratro.csx.quiver.analytics}.
 */
public abstract class AnalyticsCommonException extends AnalyticsException {
    /**
     * Sub-group 0 marks the common analytics exceptions. The concrete subclasses tell themselves
     * apart only through getExceptionCode.
     */
    private static final int EXCEPTION_SUB_GROUP_CODE = 0;

    /**
     * Constructs a new {@link AnalyticsCommonException} with the specified message (description).
     *
     * @param message A description of the exception, may be null.
     */
    public AnalyticsCommonException(@Nullable String message) {
        super(message);
    }

    /**
     * Constructs a new {@link AnalyticsCommonException} with the specified message (description) and cause.
     *
     * @param message A description of the exception, may be null.
     * @param cause   The cause of this exception, may be null.
     */
    public AnalyticsCommonException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    /**
     * This is fixed for every subclass, so none of them should override it again.
     */
    @Override
    public int getExceptionSubGroupCode() {
        return EXCEPTION_SUB_GROUP_CODE;
    }
}

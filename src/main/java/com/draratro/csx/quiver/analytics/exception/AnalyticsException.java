package com.draratro.csx.quiver.analytics.exception;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.exception.BaseRuntimeException;

/**
 * Abstract exception to conclude exceptions for {@link com.draratro.csx.quiver.analytics}.
 */
public abstract class AnalyticsException extends BaseRuntimeException {
    /**
     * Group code 11 is shared by every analytics exception. Subclasses refine it through the
     * sub-group code and exception code rather than by changing this value.
     */
    private static final int EXCEPTION_GROUP_CODE = 11;

    /**
     * Constructs a new {@link AnalyticsException} with the specified message (description).
     *
     * @param message A description of the exception, may be null.
     */
    public AnalyticsException(@Nullable String message) {
        super(message);
    }

    /**
     * Constructs a new {@link AnalyticsException} with the specified message (description) and cause.
     *
     * @param message A description of the exception, may be null.
     * @param cause   The cause of this exception, may be null.
     */
    public AnalyticsException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    /**
     * Every analytics exception reports the same group, whatever its sub-group or code.
     */
    @Override
    public int getExceptionGroupCode() {
        return EXCEPTION_GROUP_CODE;
    }

}

package com.draratro.csx.quiver.analytics.exception;

import androidx.annotation.Nullable;

/**
 * Exception for {@link java.lang.IllegalArgumentException} inside {@link com.draratro.csx.quiver.analytics}.
 */
public class AnalyticsIllegalArgumentException extends AnalyticsCommonException {
    /**
     * This is code 0 in the common sub-group. It must stay distinct from illegal state (1) and
     * execution (2).
     */
    private static final int EXCEPTION_CODE = 0;

    /**
     * Constructs a new {@link AnalyticsIllegalArgumentException} with the specified message (description).
     *
     * @param message A description of the exception, may be null.
     */
    public AnalyticsIllegalArgumentException(@Nullable String message) {
        // There is no constructor that takes a cause.
        super(message);
    }

    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }
}

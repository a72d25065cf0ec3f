package com.draratro.csx.quiver.analytics.exception;

import androidx.annotation.Nullable;

/**
 * Exception for {@link java.lang.IllegalStateException} inside {@link com.draratro.csx.quiver.analytics}.
 */
public class AnalyticsIllegalStateException extends AnalyticsCommonException {
    /**
     * This is code 1 in the common sub-group. It must stay distinct from illegal argument (0) and
     * execution (2).
     */
    private static final int EXCEPTION_CODE = 1;

    /**
     * Constructs a new {@link AnalyticsIllegalStateException} with the specified message (description).
     *
     * @param message A description of the exception, may be null.
     */
    public AnalyticsIllegalStateException(@Nullable String message) {
        super(message);
    }

    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }
}

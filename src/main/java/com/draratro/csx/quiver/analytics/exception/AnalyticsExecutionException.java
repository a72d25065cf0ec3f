package com.draratro.csx.quiver.analytics.exception;

import androidx.annotation.Nullable;

/**
 * Exception for some unexpected error during executing Analytics feature,
 * occurs when inappropriate condition or implementation issue at runtime in {@link com.draratro.csx.quiver.analytics}.
 */
public class AnalyticsExecutionException extends AnalyticsCommonException {
    /**
     * This is code 2 within the common sub-group. Its siblings use 0 for illegal argument and 1
     * for illegal state, so a new common exception needs an unused value.
     */
    private static final int EXCEPTION_CODE = 2;

    /**
     * Constructs a new {@link AnalyticsExecutionException} with the specified message (description).
     *
     * @param message A description of the exception, may be null.
     */
    public AnalyticsExecutionException(@Nullable String message) {
        super(message);
    }

    /**
     * Constructs a new {@link AnalyticsExecutionException} with the specified message (description) and cause.
     *
     * @param message A description of the exception, may be null.
     * @param cause   The cause of this exception, may be null.
     */
    public AnalyticsExecutionException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    @Override
    public int getExceptionCode() {
        return EXCEPTION_CODE;
    }
}

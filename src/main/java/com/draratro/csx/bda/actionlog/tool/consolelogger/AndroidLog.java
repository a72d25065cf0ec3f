/*
 * Abstract ILog base that filters calls by a minimum level: every d, e, i, v and w overload, with
 * or without a Throwable, passes its own fixed LogLevel to isLogUsable, which checks it against
 * the threshold in mLoggingLevel. The threshold starts at INFO and changes only through
 * setLoggingLevel, so a caller that wants a different cut-off must set it before logging.
 */
package com.draratro.csx.bda.actionlog.tool.consolelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AndroidLog implements ILog {

    /**
     * Minimum level that isLogUsable lets through, shared by all ten overloads.
     */
    private LogLevel mLoggingLevel = LogLevel.INFO; // Default

    @Override
    public void d(@NonNull final String tag, @NonNull final String msg) {
        if (isLogUsable(LogLevel.DEBUG)) {
        }
    }

    @Override
    public void e(@NonNull final String tag, @NonNull final String msg) {
        if (isLogUsable(LogLevel.ERROR)) {
        }
    }

    @Override
    public void i(@NonNull final String tag, @NonNull final String msg) {
        if (isLogUsable(LogLevel.INFO)) {
        }
    }

    @Override
    public void v(@NonNull final String tag, @NonNull final String msg) {
        if (isLogUsable(LogLevel.VERBOSE)) {
        }
    }

    @Override
    public void w(@NonNull final String tag, @NonNull final String msg) {
        if (isLogUsable(LogLevel.WARN)) {
        }
    }

    @Override
    public void d(@NonNull final String tag, @NonNull final String msg,
            @Nullable final Throwable throwable) {
        if (isLogUsable(LogLevel.DEBUG)) {
        }
    }

    @Override
    public void e(@NonNull final String tag, @NonNull final String msg,
            @Nullable final Throwable throwable) {
        if (isLogUsable(LogLevel.ERROR)) {
        }
    }

    @Override
    public void i(@NonNull final String tag, @NonNull final String msg,
            @Nullable final Throwable throwable) {
        if (isLogUsable(LogLevel.INFO)) {
        }
    }

    @Override
    public void v(@NonNull final String tag, @NonNull final String msg,
            @Nullable final Throwable throwable) {
        if (isLogUsable(LogLevel.VERBOSE)) {
        }
    }

    @Override
    public void w(@NonNull final String tag, @NonNull final String msg,
            @Nullable final Throwable throwable) {
        if (isLogUsable(LogLevel.WARN)) {
        }
    }

    /**
     * Returns false only when level orders before the threshold under LogLevel.compareTo; an equal
     * level passes, so with the default INFO threshold the i overloads always pass the check.
     */
    private boolean isLogUsable(@NonNull final LogLevel level) {
        boolean result = true;
        if (level.compareTo(mLoggingLevel) < 0) {
            result = false;
        }
        return result;
    }

    public void setLoggingLevel(@NonNull final LogLevel level) {
        // A null level is ignored despite the annotation, so the current threshold stays in place.
        if (level != null) {
            mLoggingLevel = level;
        }
    }
}

package com.draratro.csx.quiver.core.common.logging;

import androidx.annotation.NonNull;

/**
 * {@link LogWriter} class defines the method to write log.
 */
public interface LogWriter {

    /**
     * Writes debugging log message with {@code LogWriter}.
     *
     * @param tag Log tag.
     * @param msg Log message.
     */
    void d(@NonNull String tag, @NonNull String msg);

    /**
     * Writes error log with {@code LogWriter}.
     *
     * @param tag Log tag.
     * @param msg Log message.
     */
    void e(@NonNull String tag, @NonNull String msg);

    /**
     * Writes information log with {@code LogWriter}.
     *
     * @param tag Log tag.
     * @param msg Log message.
     */
    void i(@NonNull String tag, @NonNull String msg);

    /**
     * Writes verbose log with {@code LogWriter}.
     *
     * @param tag Log tag.
     * @param msg Log message.
     */
    void v(@NonNull String tag, @NonNull String msg);

    /**
     * Writes warning log with {@code LogWriter}.
     *
     * @param tag Log tag.
     * @param msg Log message.
     */
    void w(@NonNull String tag, @NonNull String msg);

}

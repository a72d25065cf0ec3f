package com.draratro.csx.quiver.core.common.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base class of loggers.
 */

public abstract class BaseLogger {

    /**
     * {@link LogWriter} for writing a log
     */
    private LogWriter mWriter = DefaultLogWriter.getInstance();

    /**
     * {@link LogLevel} for a log
     */
    private LogLevel mLoggingLevel = LogLevel.WARN;

    /**
     * Debugging log; the message is not written.
     *
     * @param tag Tag.
     * @param msg Message.
     */
    public void d(@NonNull final String tag, @NonNull final String msg) {
        // Only the level check runs, so debug messages never reach the writer, whatever the
        // logging level is.
        isLoggable(LogLevel.DEBUG);
    }

    /**
     * Writes error log.
     *
     * @param tag Tag.
     * @param msg Message.
     */
    public void e(@NonNull final String tag, @NonNull final String msg) {
        if (isLoggable(LogLevel.ERROR)) {
            mWriter.e(tag, msg);
        }
    }

    /**
     * Writes information log.
     *
     * @param tag Tag.
     * @param msg Message.
     */
    public void i(@NonNull final String tag, @NonNull final String msg) {
        if (isLoggable(LogLevel.INFO)) {
            mWriter.i(tag, msg);
        }
    }

    /**
     * Verbose log; the message is not written.
     *
     * @param tag Tag.
     * @param msg Message.
     */
    public void v(@NonNull final String tag, @NonNull final String msg) {
        // As with d, the message never reaches the writer at any level.
        isLoggable(LogLevel.VERBOSE);
    }

    /**
     * Writes warning log.
     *
     * @param tag Tag.
     * @param msg Message.
     */
    public void w(@NonNull final String tag, @NonNull final String msg) {
        if (isLoggable(LogLevel.WARN)) {
            mWriter.w(tag, msg);
        }
    }

    /**
     * Debugging log; the message is formatted but not written.
     *
     * @param tag  Tag.
     * @param format Message format.
     * @param args  An arguments list to embed to the message.
     */
    public void d(@NonNull final String tag, @NonNull final String format,
                  @Nullable final Object... args) {
        // Formatting runs only when the level passes, so a bad format can still throw here even
        // though the result is discarded.
        if (isLoggable(LogLevel.DEBUG)) {
            formatString(format, args);
        }
    }

    /**
     * Writes error log.
     *
     * @param tag  Tag.
     * @param format Message format.
     * @param args  An arguments list to embed to the message.
     */
    public void e(@NonNull final String tag, @NonNull final String format,
                  @Nullable final Object... args) {
        // Formatting happens only after the level check, so suppressed messages cost no
        // formatting.
        if (isLoggable(LogLevel.ERROR)) {
            final String msg = formatString(format, args);
            mWriter.e(tag, msg);
        }
    }

    /**
     * Writes information log.
     *
     * @param tag  Tag.
     * @param format Message format.
     * @param args  An arguments list to embed to the message.
     */
    public void i(@NonNull final String tag, @NonNull final String format,
                  @Nullable final Object... args) {
        if (isLoggable(LogLevel.INFO)) {
            final String msg = formatString(format, args);
            mWriter.i(tag, msg);
        }
    }

    /**
     * Verbose log; the message is formatted but not written.
     *
     * @param tag  Tag.
     * @param format Message format.
     * @param args  An arguments list to embed to the message.
     */
    public void v(@NonNull final String tag, @NonNull final String format,
                  @Nullable final Object... args) {
        if (isLoggable(LogLevel.VERBOSE)) {
            formatString(format, args);
        }
    }

    /**
     * Writes warning log.
     *
     * @param tag  Tag.
     * @param format Message format.
     * @param args  An arguments list to embed to the message.
     */
    public void w(@NonNull final String tag, @NonNull final String format,
                  @Nullable final Object... args) {
        if (isLoggable(LogLevel.WARN)) {
            final String msg = formatString(format, args);
            mWriter.w(tag, msg);
        }
    }

    /**
     * A null Locale makes String.format apply no localization, so numbers format the same on every
     * device. A format that does not match its arguments throws from here.
     */
    private String formatString(@NonNull final String format,
                                @Nullable final Object... args) {
        // NOTE:
        // If replace param error string like %s -> {}, cause java.util.UnknownFormatConversionException
        return String.format(null, format, args);
    }

    /**
     * Gets whether one can log for the level or not.
     *
     * @param logLevelOrig Log level.
     * @return true if the level is at or above the current logging level.
     */
    private boolean isLoggable(@NonNull final LogLevel logLevelOrig) {
        // A level passes when it compares equal to or above the current one; with the default
        // WARN, only WARN and the levels ordered after it are written.
        return logLevelOrig.compareTo(mLoggingLevel) >= 0;
    }

    /**
     * Gets the current logging level.
     *
     * @return {@link LogLevel} for a logging level.
     * @see LogLevel
     */
    @NonNull
    public LogLevel getLoggingLevel() {
        return mLoggingLevel;
    }

    /**
     * Sets the logging level.
     * If you set null value, ignore this setting.
     *
     * @param level The logging level(you can check log if the level is more than or equal to
     *              it).
     * @see LogLevel
     */
    public void setLoggingLevel(final @NonNull LogLevel level) {
        // Null is ignored and the previous level stays; the @NonNull annotation is not checked at
        // runtime.
        if (level != null) {
            mLoggingLevel = level;
        }
    }

    /**
     * Sets the log writer.
     * If you set null value, ignore this setting.
     *
     * @param writer {@link LogWriter} for a writer.
     * @see LogWriter
     */
    public void setWriter(final @NonNull LogWriter writer) {
        // A null writer keeps the current one, which is initially the shared DefaultLogWriter
        // instance.
        if (writer != null) {
            mWriter = writer;
        }
    }

}

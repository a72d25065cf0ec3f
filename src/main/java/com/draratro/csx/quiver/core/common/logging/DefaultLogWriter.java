package com.draratro.csx.quiver.core.common.logging;

import androidx.annotation.NonNull;

/**
 * Default log writer; it only formats the tag and writes nothing.
 */
public class DefaultLogWriter implements LogWriter {

    /**
     * Tag prefix
     */
    private static final String TAG_PREFIX = "QVR_";

    /**
     * Default log writer instance
     */
    public static final DefaultLogWriter INSTANCE = new DefaultLogWriter();

    /**
     * The constructor is private, so INSTANCE is the only instance, and getInstance returns that
     * same object.
     */
    private DefaultLogWriter() {
    }

    /**
     * Prefixes the tag; for example, "Net" becomes "QVR_Net".
     */
    @NonNull
    private String formatTag(@NonNull String tag) {
        return TAG_PREFIX + tag;
    }

    /**
     * Gets {@link DefaultLogWriter} instance.
     *
     * @return {@link DefaultLogWriter} instance
     */
    public static DefaultLogWriter getInstance() {
        return INSTANCE;
    }

    /**
     * Debugging log.
     *
     * @param tag Log tag.
     * @param msg Log message.
     */
    @Override
    public void d(@NonNull final String tag, @NonNull final String msg) {
        // The prefixed tag is built and discarded and msg is unused, so this writer produces no
        // output; e, i, v and w behave the same.
        formatTag(tag);
    }

    /**
     * Error log.
     *
     * @param tag Log tag.
     * @param msg Log message.
     */
    @Override
    public void e(@NonNull final String tag, @NonNull final String msg) {
        formatTag(tag);
    }

    /**
     * Information log.
     *
     * @param tag Log tag.
     * @param msg Log message.
     */
    @Override
    public void i(@NonNull final String tag, @NonNull final String msg) {
        formatTag(tag);
    }

    /**
     * Verbose log.
     *
     * @param tag Log tag.
     * @param msg Log message.
     */
    @Override
    public void v(@NonNull final String tag, @NonNull final String msg) {
        formatTag(tag);
    }

    /**
     * Warning log.
     *
     * @param tag Log tag.
     * @param msg Log message.
     */
    @Override
    public void w(@NonNull final String tag, @NonNull final String msg) {
        formatTag(tag);
    }
}

package com.draratro.csx.quiver.analytics.internal.content;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Local queue of log messages, kept per tag until they are dispatched.
 */
public interface AnalyticsLogStore {

    /**
     * Stores a message for the tag. Older messages of the tag are evicted so that the tag's total
     * size stays within sizeMax bytes.
     *
     * @return true if the message was stored.
     */
    boolean add(@NonNull String tag, @NonNull String message, long sizeMax);

    /**
     * Number of messages stored for the tag.
     */
    int count(@NonNull String tag);

    /**
     * The oldest messages of the tag, at most countMax of them and at most sizeMax bytes together
     * (the first message is always returned, whatever its size).
     */
    @NonNull
    List<AnalyticsLog> get(@NonNull String tag, int countMax, long sizeMax);

    /**
     * Removes the given messages.
     */
    boolean remove(@NonNull List<AnalyticsLog> logs);

    /**
     * Removes all messages of the tag.
     */
    boolean clear(@NonNull String tag);
}

package com.draratro.csx.quiver.analytics.internal.content;

import androidx.annotation.NonNull;

/**
 * One stored log message of a tag, as read back from an {@link AnalyticsLogStore}.
 */
public class AnalyticsLog {

    private final long mId;
    private final String mTag;
    private final String mMessage;
    private final long mCreatedAt;

    public AnalyticsLog(long id, @NonNull String tag, @NonNull String message, long createdAt) {
        mId = id;
        mTag = tag;
        mMessage = message;
        mCreatedAt = createdAt;
    }

    public long getId() {
        return mId;
    }

    @NonNull
    public String getTag() {
        return mTag;
    }

    @NonNull
    public String getMessage() {
        return mMessage;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * Size of the message in bytes (UTF-8).
     */
    public long getSize() {
        return mMessage.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
    }
}

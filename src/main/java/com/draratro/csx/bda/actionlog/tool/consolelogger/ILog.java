/*
 * Logging contract with five severity methods, d, e, i, v and w, each in two overloads: one takes
 * a tag and a message, the other also takes a Throwable that may be null.
 */
package com.draratro.csx.bda.actionlog.tool.consolelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ILog {

    /**
     * AndroidLog implements every method here by checking the LogLevel tied to the method's name
     * against its threshold.
     */
    void d(@NonNull final String tag, @NonNull final String msg);

    void d(@NonNull final String tag, @NonNull final String msg, @Nullable final Throwable throwable);

    void e(@NonNull final String tag, @NonNull final String msg);

    void e(@NonNull final String tag, @NonNull final String msg, @Nullable final Throwable throwable);

    void i(@NonNull final String tag, @NonNull final String msg);

    void i(@NonNull final String tag, @NonNull final String msg, @Nullable final Throwable throwable);

    void v(@NonNull final String tag, @NonNull final String msg);

    void v(@NonNull final String tag, @NonNull final String msg, @Nullable final Throwable throwable);

    void w(@NonNull final String tag, @NonNull final String msg);

    void w(@NonNull final String tag, @NonNull final String msg, @Nullable final Throwable throwable);
}

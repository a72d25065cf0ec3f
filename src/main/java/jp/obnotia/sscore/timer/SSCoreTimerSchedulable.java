package jp.obnotia.sscore.timer;

import androidx.annotation.NonNull;

/**
 * A timer that runs one action after a delay (once, or again every delay when repeating).
 * Scheduling again cancels the action scheduled before.
 */
public interface SSCoreTimerSchedulable {
    void cancelAndSchedule(long delayMillis, boolean repeating, @NonNull Runnable action);

    void cancelIfScheduled();

    boolean isScheduled();
}

/*
 * Runs a Runnable once or periodically on a fresh java.util.Timer created for each call. It holds
 * that Timer and its TimerTask in Optional fields so cancelIfScheduled can stop both and
 * isScheduled can report whether a Timer is held.
 */
package jp.obnotia.sscore.timer;

import androidx.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

import jp.obnotia.sscore.type.Optional;

final class Scheduler implements SSCoreTimerSchedulable {
    public Optional timer;
    public Optional timerTask;

    public Scheduler() {
        timer = Optional.empty();
        timerTask = Optional.empty();
    }

    @Override
    public void cancelAndSchedule(long delayMillis, boolean repeating, @NonNull Runnable action) {
        this.cancelIfScheduled();

        final Timer newTimer = new Timer();
        timerTask = Optional.of(new TimerTask() {
            @Override
            public void run() {
                if (!repeating) {
                    // A one-shot task cancels its own Timer so the Timer's thread ends; the task
                    // already running still completes and runs the action.
                    newTimer.cancel();
                }
                action.run();
            }
        });
        timer = Optional.of(newTimer);

        // java.util.Timer throws IllegalArgumentException for a negative delay and, on repeating
        // runs, also for a period of zero or less.
        if (repeating) {
            ((Timer) timer.forced()).schedule((TimerTask) timerTask.forced(), delayMillis, delayMillis);
        } else {
            ((Timer) timer.forced()).schedule((TimerTask) timerTask.forced(), delayMillis);
        }
    }

    @Override
    public void cancelIfScheduled() {
        try {
            ((Timer) timer.unwrap()).cancel();

            timer = Optional.empty();
        } catch (Optional.NotPresentException ignored) {
            // Nothing to do.
        }

        try {
            ((TimerTask) timerTask.unwrap()).cancel();

            timerTask = Optional.empty();
        } catch (Optional.NotPresentException ignored) {
            // Nothing to do.
        }
    }

    @Override
    public boolean isScheduled() {
        return timer.isPresent();
    }
}

/*
 * Runs one delayed action that can be paused and resumed, keeping an absolute wall-clock deadline,
 * the action and a pause marker in three Optional fields. cancelAndSchedule records the deadline
 * and action, then starts a one-shot scheduler run whose callback, onTimerFired, clears all three
 * fields before running the action. pauseTimer stops the scheduler but keeps the fields, and
 * resumeTimer reschedules for whatever time remains until the deadline.
 */
package jp.obnotia.sscore.timer;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.type.Optional;

public final class SSCoreScheduledTimer implements SSCoreTimerResumable {
    public Optional deadlineMillis;
    public Optional pausedAtMillis;
    public Optional pendingAction;
    public final SSCoreTimerSchedulable scheduler;

    public SSCoreScheduledTimer() {
        this(new Scheduler());
    }

    public SSCoreScheduledTimer(@NonNull SSCoreTimerSchedulable scheduler) {
        deadlineMillis = Optional.empty();
        pausedAtMillis = Optional.empty();
        pendingAction = Optional.empty();

        this.scheduler = scheduler;
    }

    public final void scheduleTimer(long delayMillis) {
        final SSCoreScheduledTimer s = this;
        // The callback is onTimerFired rather than the action itself, so the fields are cleared
        // whenever the timer fires.
        scheduler.cancelAndSchedule(delayMillis, false, () -> {
            s.onTimerFired();
        });
    }

    private void onTimerFired() {
        final Optional action = pendingAction;

        // Clearing first lets an action that schedules again keep its new deadline and action.
        deadlineMillis = Optional.empty();
        pausedAtMillis = Optional.empty();
        pendingAction = Optional.empty();

        try {
            ((Runnable) action.unwrap()).run();
        } catch (Optional.NotPresentException ignored) {
            // Nothing to do here.
        }
    }

    @Override
    public void cancelAndSchedule(long delayMillis, boolean repeating, @NonNull Runnable action) {
        this.cancelIfScheduled();

        deadlineMillis = Optional.of(System.currentTimeMillis() + delayMillis);
        pendingAction = Optional.of(action);

        this.scheduleTimer(delayMillis);
    }

    @Override
    public void cancelIfScheduled() {
        scheduler.cancelIfScheduled();

        deadlineMillis = Optional.empty();
        pausedAtMillis = Optional.empty();
        pendingAction = Optional.empty();
    }

    @Override
    public boolean isScheduled() {
        return scheduler.isScheduled();
    }

    @Override
    public void pauseTimer() {
        if (!this.isScheduled()) {
            return;
        }

        // This only marks the timer as paused; resumeTimer checks that it is present but measures
        // the remaining time from the deadline.
        pausedAtMillis = Optional.of(System.currentTimeMillis());
        scheduler.cancelIfScheduled();
    }

    @Override
    public void resumeTimer() {
        if (!deadlineMillis.isPresent() || !pausedAtMillis.isPresent() || !pendingAction.isPresent()) {
            return;
        }

        try {
            final long deadlineMillis = (long) this.deadlineMillis.unwrap();
            final Runnable action = (Runnable) pendingAction.unwrap();

            final long now = System.currentTimeMillis();
            // Paused time counts against the deadline. If the timer is scheduled at 0 for 5000 ms
            // and paused at 2000, resuming at 4000 reschedules it for 1000 ms, while resuming at
            // 6000 runs the action at once on the calling thread.
            if (now >= deadlineMillis) {
                this.deadlineMillis = Optional.empty();
                pausedAtMillis = Optional.empty();
                pendingAction = Optional.empty();

                action.run();

                return;
            }

            pausedAtMillis = Optional.empty();
            this.scheduleTimer(deadlineMillis - now);
        } catch (Optional.NotPresentException ignored) {
            // Nothing to do here.
        }
    }
}

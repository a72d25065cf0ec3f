/*
 * Runs a chain of asynchronous steps one after another, each handing its Result to the next
 * through a Completable. Steps wait in a queue. A success pops the next then-step, skipping
 * catch-steps, and a failure pops the next catch-step, skipping then-steps, so an error jumps to
 * the nearest handler, which may recover by completing with a success. Steps are removed as they
 * run, so an instance runs once, and when no fitting step is left the last Result goes to the run
 * callback.
 */
package jp.obnotia.sscore.sequence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import jp.obnotia.sscore.type.Result;

public final class Sequencer {

    public static final class Step {
        public ThenHandler onThen;
        public CatchHandler onCatch;
    }

    public final ArrayList<Step> steps;

    public Sequencer(@NonNull final StartHandler handler) {
        steps = new ArrayList<>();
        final Step step = new Step();
        // The start handler takes no input, so this first step ignores the success data that run
        // passes in.
        step.onThen = (param,completable) -> handler.run(completable);
        steps.add(step);
    }

    public void run(@Nullable final Completable callback) {
        process(callback,Result.success());
    }

    public void process(@Nullable final Completable callback,
                         @NonNull final Result result) {

        if (result.isSuccess()) {
            final Step step = nextThenStep();
            if (step != null) {
                // nextThenStep skips steps whose onCatch is set, so this step came from the
                // constructor or from then.
                assert step.onThen != null;
                step.onThen.run(result.data,param ->
                        completeThenStep(callback,param));
            } else if (callback != null) {
                callback.onComplete(result);
            }
        } else {
            final Step step = nextCatchStep();
            if (step != null) {
                assert step.onCatch != null;
                step.onCatch.run(result.error.forced(),param ->
                        completeCatchStep(callback,param));
            } else if (callback != null) {
                callback.onComplete(result);
            }
        }
    }

    private void completeThenStep(@Nullable final Completable callback,
                                  @NonNull final Result result) {

        process(callback,result);
    }

    private void completeCatchStep(@Nullable final Completable callback,
                                   @NonNull final Result result) {

        process(callback,result);
    }

    @NonNull
    public Sequencer then(@NonNull final ThenHandler handler) {
        final Step step = new Step();
        step.onThen = handler;
        steps.add(step);
        return this;
    }

    @NonNull
    public Sequencer catchError(@NonNull final CatchHandler handler) {
        final Step step = new Step();
        step.onCatch = handler;
        steps.add(step);
        return this;
    }

    @Nullable
    public Step nextThenStep() {
        if (steps.isEmpty()) {
            return null;
        } else {
            final Step step = steps.remove(0);
            // Each catch-step passed here is discarded, so a later failure cannot reach handlers
            // that stood before the current point.
            return step.onCatch != null ? nextThenStep() : step;
        }
    }

    @Nullable
    public Step nextCatchStep() {
        if (steps.isEmpty()) {
            return null;
        } else {
            final Step step = steps.remove(0);
            return step.onCatch != null ? step : nextCatchStep();
        }
    }
}

/*
 * Replaces any error in the tick-list chain with a new empty list. The subscriber is therefore
 * still called, and the request is sent with no ticks.
 */
package app.ixmevo;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

/** Fallback when error occurs, returns empty tick list. */
class ErrorFallback implements Func1<Throwable, List<Integer>> {
    private final DeweyInitListener listener;

    ErrorFallback(DeweyInitListener outer) {
        this.listener = outer;
    }

    @Override
    public List<Integer> call(Throwable throwable) {
        return new ArrayList<>();
    }
}

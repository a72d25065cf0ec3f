package com.draratro.util;

/**
 * A pair of values whose fields can be changed after construction, unlike android.util.Pair.
 */
public class MutablePair<F, S> {
    public F first;
    public S second;

    public MutablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}

package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The states a loader task went through, in order; shared with the helpers that check for
 * cancellation while they read streams.
 */
public class LoaderTaskStateHistory {

    private final List<LoaderTaskState> mStates = new ArrayList<>();

    public LoaderTaskStateHistory() {
        mStates.add(LoaderTaskState.CREATED);
    }

    public synchronized void add(@NonNull LoaderTaskState state) {
        mStates.add(state);
    }

    @NonNull
    public synchronized LoaderTaskState getLatest() {
        return mStates.get(mStates.size() - 1);
    }

    public synchronized boolean contains(@NonNull LoaderTaskState state) {
        return mStates.contains(state);
    }
}

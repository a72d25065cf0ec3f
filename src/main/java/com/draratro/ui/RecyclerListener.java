package com.draratro.ui;

import android.view.View;

/**
 * Listener notified when views are moved to the recycler's scrap heap.
 */
public interface RecyclerListener {
    /**
     * Indicates that the specified View was moved into the recycler's scrap heap.
     * The view is not displayed on screen any more and any expensive resource
     * associated with the view
     * should be discarded.
     *
     * @param view The view that was moved into the scrap heap.
     */
    void onMovedToScrapHeap(View view);
}

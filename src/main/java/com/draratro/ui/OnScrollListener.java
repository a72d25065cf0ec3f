package com.draratro.ui;

/**
 * Interface definition for a callback to be invoked when the list or grid
 * has been scrolled.
 */
public interface OnScrollListener extends ScrollView.OnScrollListener {

    /**
     * Callback method to be invoked when the list or grid has been scrolled.
     *
     * @param gridView The GridView which scrolled.
     * @param first The index of the first visible item
     * @param visibleCount The number of visible items
     * @param totalCount The number of items in the adapter
     */
    public void onScroll(GridView gridView, int first, int visibleCount, int totalCount);
}

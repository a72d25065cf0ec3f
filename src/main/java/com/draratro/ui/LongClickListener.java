/*
 * Delayed task that performs the grid's long click only if the grid isn't scrolling, its
 * touch-down duration is positive, and the set cell has a child view.
 */
package com.draratro.ui;

final class LongClickListener implements Runnable {

    private final GridView mGridView;

    GridView$Cell mCell;

    public LongClickListener(GridView gridView) {
        mGridView = gridView;
    }

    public void setCell(GridView$Cell cell) {
        mCell = cell;
    }

    @Override
    public void run() {
        if (!mGridView.isScrolling() &&
                mGridView.mTouchDownDuration > 0 &&
                mCell != null &&
                mCell.getChildCount() != 0) {
            mGridView.performLongClick();
        }
    }

}

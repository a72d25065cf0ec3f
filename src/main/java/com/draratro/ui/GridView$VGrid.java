/*
 * Lays out, loads and unloads the cells of a grid that scrolls only along Y. The loaded cells live
 * in mCells as one block per column, and each block holds one entry per loaded row, so a cell
 * spanning several rows or columns appears in every slot it covers. doBuild moves the scroll
 * offset to a starting row and fills rows downward. After that, onScrollY drops rows that have
 * left the viewport and adds rows on the side coming into view, taking new cells from the adapter.
 * The iteration methods use a map so each distinct cell is visited once despite those repeated
 * entries.
 */
package com.draratro.ui;

import android.view.ViewGroup;

import com.draratro.ui.ScrollView.Size;

import java.util.HashMap;
import java.util.Map;

/**
 * Vertical-only grid: cells are kept in mCells as one GridView$CellBlock per column, and rows are added and
 * dropped as the view scrolls along Y.
 */
final class VGrid extends GridView$Grid {

    /**
     * The second argument goes to the base class as mView, and the first is kept in gridView.
     * Vertical scrolling is switched on here, but doBuild can switch it off again when the rows do
     * not overflow.
     */
    protected VGrid(final GridView gridView, final GridView view) {
        super(view);
        this.gridView = gridView;

        view.setAllowScrollX(false);
        view.setAllowScrollY(true);
    }

    @Override
    protected boolean fixLayout(final GridView$Cell cell) {
        boolean ok = true;

        // With wrap-content cell height, the content size is adjusted each time a new row gets measured.

        if (gridView.getNumberOfColumns() > 1) {
            ok = false;

        } else if (gridView.mCellSize.height == -2 && cell.getRow() >= gridView.mVisitedCells.y) {
            final Size contentSize = gridView.getContentSize();

            // With no children yet, this cell sets the base size and the first estimate. For
            // example, a cell 40 high with 10 rows and padding 4 gives 40*10 + 4*9 = 436.
            if (gridView.getContentView().getChildCount() == 0) {
                gridView.mBaseCellSize.width = cell.getMeasuredWidth();
                gridView.mBaseCellSize.height = cell.getMeasuredHeight();
                gridView.mBiggestCellSize.width = cell.getMeasuredWidth();

                contentSize.width = cell.getMeasuredWidth();
                contentSize.height = cell.getMeasuredHeight() * gridView.getNumberOfRows() + gridView.getCellPaddingTopBottom()
                        * (gridView.getNumberOfRows() - 1);
            } else {
                // Later rows correct the estimate by how far their height differs from the base
                // height. The width only ever grows, to the widest cell seen so far.
                final int diffWidth = cell.getMeasuredWidth() - gridView.mBiggestCellSize.width;
                final int diffHeight = cell.getMeasuredHeight() - gridView.mBaseCellSize.height;

                if (diffHeight != 0)
                    contentSize.height += diffHeight;

                if (diffWidth > 0)
                    contentSize.width = gridView.mBiggestCellSize.width = cell.getMeasuredWidth();
            }

            gridView.setContentSize(contentSize);
            gridView.mVisitedCells.y++;
        }
        return ok;
    }

    @Override
    protected <T> T doForEachCell(final GridView$CellRunner<T> runner, final int direction) {
        int i;
        int j;
        GridView$Cell cell;
        T result = null;

        if (runner != null && mCells != null && mCells.size() != 0) {
            int length;
            int blockLength;

            // Spanning cells sit in several slots of mCells, so this map makes sure the runner
            // sees each cell once.
            final Map<GridView$Cell, GridView$Cell> drawnCells = new HashMap<GridView$Cell, GridView$Cell>();

            switch (direction) {
                case 0: {
                    for (i = 0, length = mCells.size(); i < length; i++) {
                        for (j = 0, blockLength = mCells.get(i).size(); j < blockLength; j++) {
                            cell = mCells.get(i).get(j);

                            if (!drawnCells.containsKey(cell)) {
                                drawnCells.put(cell, cell);
                                result = runner.execute(getView(), cell);
                            }
                        }
                    }
                    break;
                }

                default: {
                    GridView$CellBlock cellBlock;

                    // Here i is a position within each block, not an absolute row. Blocks shorter
                    // than i are skipped.
                    for (i = 0; i < gridView.getNumberOfRows(); i++) {
                        for (j = 0, length = mCells.size(); j < length; j++) {
                            cellBlock = mCells.get(j);

                            if (i < cellBlock.size()) {
                                cell = cellBlock.get(i);

                                if (!drawnCells.containsKey(cell)) {
                                    drawnCells.put(cell, cell);
                                    result = runner.execute(getView(), cell);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }

        return result;
    }

    @Override
    protected <T> T doForEachCellReversed(final GridView$CellRunner<T> runner, final int direction) {
        GridView$Cell cell;
        T result = null;
        int i, j, size, largestY;

        final Map<GridView$Cell, GridView$Cell> drawnCells = new HashMap<GridView$Cell, GridView$Cell>();

        switch (direction) {
            case 0: {
                for (i = mCells.size() - 1; i >= 0; i--) {
                    for (j = mCells.get(i).size() - 1; j >= 0; j--) {
                        cell = mCells.get(i).get(j);

                        if (!drawnCells.containsKey(cell)) {
                            drawnCells.put(cell, cell);
                            result = runner.execute(getView(), cell);
                        }
                    }
                }
                break;
            }

            default: {
                GridView$CellBlock cellBlock;

                if (runner != null && mCells != null && mCells.size() != 0) {

                    // Looking for the column block which holds the most cells

                    for (i = 0, size = mCells.size(), largestY = 0; i < size; i++) {
                        largestY = mCells.get(i).size() > largestY ? mCells.get(i).size() : largestY;
                    }

                    for (i = largestY - 1; i >= 0; i--) {
                        for (j = mCells.size() - 1; j >= 0; j--) {
                            cellBlock = mCells.get(j);

                            // A block that is shorter than the current slot contributes its last
                            // cell instead. The map still keeps that cell to a single visit, at
                            // the first slot where it is reached.
                            if (i >= cellBlock.size()) {
                                cell = cellBlock.last();

                                if (!drawnCells.containsKey(cell)) {
                                    drawnCells.put(cell, cell);
                                    result = runner.execute(getView(), cell);
                                }

                            } else {
                                cell = cellBlock.get(i);

                                if (!drawnCells.containsKey(cell)) {
                                    drawnCells.put(cell, cell);
                                    result = runner.execute(getView(), cell);
                                }

                            }
                        }
                    }
                }
                break;
            }
        }

        return result;
    }

    @Override
    protected GridView$Cell getCellAt(final int row, final int column) {
        GridView$Cell cell = null;

        if (row < 0 || column < 0) {

            return cell;
        }

        if (column >= mCells.size()) {

            return cell;

        } else {

            if (mCells.get(0).size() == 0) {
                return cell;
            }

            final int start = mCells.get(0).get(0).getRow();

            if (row - start < mCells.get(column).size() && row - start >= 0) {
                cell = mCells.get(column).get(row - start);
            }
        }

        return cell;
    }

    @Override
    protected Layout getLayout() {
        return Layout.VERTICAL;
    }

    @Override
    protected int getPadding() {
        return mView.getCellPaddingTopBottom();
    }

    @Override
    protected int getIndex(final GridView$Cell cell) {
        if (cell == null)
            return -1;

        return cell.getColumn() + cell.getRow() * mView.getNumberOfColumns();
    }

    @Override
    protected boolean canBuild(final int index) {
        return index >= 0 && index < mView.getNumberOfRows();
    }

    @Override
    protected void doBuild(int index) {
        boolean isOverflow = false;

        if (index > 0) {
            if ((mView.getRealCellHeight() + getPadding()) * index > mView.getMaxScrollY()) {
                index = Math.max(0, index - mView.getHeight() / (mView.getRealCellHeight() + getPadding()) + 1);
            }

            final int scrollOffsetY = (mView.getRealCellHeight() + getPadding()) * index;
            mView.setScrollOffsetY(scrollOffsetY);
        }

        // fill the rows downwards, starting from the requested row
        while (addBottomRowIfNecessary(index))
            ;

        // The visible height excludes the top and bottom inset padding. Content overflows when any
        // column's last cell ends below it.
        final int visibleTop = mView.getInsetPadding().top;
        final int visibleBottom = mView.getInsetPadding().bottom;
        final int height = mView.getHeight() - visibleTop - visibleBottom;
        for (final GridView$CellBlock cellBlock : mCells) {
            final GridView$Cell cell = cellBlock.last();
            if (cell != null && cell.getBottom() > height) {
                isOverflow = true;
                break;
            }
        }

        // Y scrolling stays on only if the rows overflow, the grid still allows Y scrolling, and
        // there is at least one column.
        mView.setAllowScrollY(isOverflow && gridView.getAllowScrollY() && mView.getNumberOfColumns() > 0);

        mView.snap();
    }

    @Override
    protected void doClear() {
        // Nothing
    }

    @Override
    protected void smoothScrollByOffset(int offset) {
        // Snap the offset to whole cells, keeping the current position within a cell
        if (mView.getSnapScrollToNearestCell()) {
            final int totalSize = mView.getRealCellHeight() + getPadding();
            final int remainder = offset % totalSize;
            offset -= remainder;

            offset += mView.getScrollOffsetY() % totalSize;
        }

        // Clamp to the scrollable range; the scroll is given as a distance from the current offset
        final int finalScrollOffset = -mView.getScrollOffsetY() + offset;
        final int minOffsetY = 0;
        final int maxOffsetY = -mView.getMaxScrollY();
        int scrollBy = offset;
        if (finalScrollOffset > minOffsetY) {
            scrollBy = mView.getScrollOffsetY();
        }
        if (finalScrollOffset < maxOffsetY) {
            scrollBy = -(mView.getMaxScrollY() - mView.getScrollOffsetY());
        }

        // This works out to -offset. The duration is therefore based on the offset before
        // clamping, and is halved with integer division before being scaled by the scroller's
        // deceleration.
        final int restDisplacement = -finalScrollOffset - mView.getScrollOffsetY();

        final float time = restDisplacement / 2 * 1000.0F / mView.getScroller().getDeceleration();

        mView.scrollToYOffset(scrollBy, Math.abs((int) time));
    }

    @Override
    protected void onScrollX(final int scrollX) {
        // Nothing
    }

    @Override
    protected void onScrollY(final int scrollY) {
        switch (getView().getScrollDirection()) {

            case DOWN: {
                while (removeBottomRowIfNecessary())
                    ;

                while (addTopRowIfNecessary())
                    ;
            }
            break;

            case UP: {
                while (removeTopRowIfNecessary())
                    ;
                while (addBottomRowIfNecessary(0))
                    ;
            }
            break;

            default:
                break;
        }
    }

    /**
     * Walks the columns left to right, stepping by each cell's column span. A column gets its next
     * row only if its last cell is not on the final row and the new row would still start inside
     * the view height. The return value is the result of the last layoutCell call, and it stays
     * false when no cell was added.
     */
    private boolean addBottomRowIfNecessary(final int startRow) {
        int i;
        int j;
        GridView$CellBlock cellBlock;
        GridView$Cell cell;
        boolean ok = false;
        int ttlCellSpan;

        final GridView view = getView();
        final int numberOfColumns = view.getNumberOfColumns();
        final int scrollOffsetY = view.getScrollOffsetY();
        final int padding = getPadding();
        int left = mView.getInsetPadding().left;
        int top = mView.getInsetPadding().top;
        final int row_all = mView.getTotalItemCount();

        for (i = 0; i < numberOfColumns; i += ttlCellSpan) {

            if (i >= mCells.size()) {
                cellBlock = null;
            } else {
                cellBlock = mCells.get(i);
            }

            cell = cellBlock == null ? null : cellBlock.last();

            // the cell is on the last row
            if (cell != null && cell.getRow() + cell.getRowSpan() >= view.getNumberOfRows()) {
                left += cell.getMeasuredWidth() + padding;
                ttlCellSpan = cell.getColumnSpan();
                continue;
            }

            // no visible space below for another row
            if (cell != null && -scrollOffsetY + cell.getTop() + cell.getHeight() + padding > view.getHeight()) {
                left += cell.getMeasuredWidth() + padding;
                ttlCellSpan = cell.getColumnSpan();
                continue;
            }

            // An empty or absent block starts at startRow. Otherwise the new row comes just after
            // the last cell's row span.
            final int row = cell == null ? startRow : cell.getRow() + cell.getRowSpan();

            // Stops at the end of the items. In this case false is returned even if earlier
            // columns in this pass got cells.
            if (row * numberOfColumns + i >= row_all) {
                ok = false;
                break;
            }

            final GridView$Cell newCell = view.getAdapter().getCell(view, row, i);

            final int column = i;
            final int colSpan = newCell.getColumnSpan();

            // The new cell sits one padding below the previous cell, or at the top inset for an
            // empty column.
            top = cell == null ? mView.getInsetPadding().top : cell.getTop() + cell.getHeight() + padding;

            ok = view.layoutCell(newCell, row, column, left, top, padding);

            // The cell is added to each block it spans, once per spanned row, which creates blocks
            // for new columns as needed.
            for (j = column; j < column + colSpan; j++) {

                if (j >= mCells.size()) {
                    mCells.add(new GridView$CellBlock());
                }

                for (int k = 0; k < newCell.getRowSpan(); k++) {
                    mCells.get(j).add(newCell);
                }
            }

            left += newCell.getMeasuredWidth() + padding;

            ttlCellSpan = colSpan;
        }

        return ok;
    }

    /**
     * The mirror of addBottomRowIfNecessary for the top edge. A column gets a row above its first
     * cell unless that cell is on row 0 or its top, plus padding, is already at or above the
     * visible top.
     */
    private boolean addTopRowIfNecessary() {
        int i;
        int j;
        GridView$CellBlock cellBlock;
        GridView$Cell cell;
        boolean ok = false;
        int ttlCellSpan;

        final GridView view = getView();
        final int numberOfColumns = view.getNumberOfColumns();
        final int scrollOffsetY = view.getScrollOffsetY();
        final int padding = getPadding();
        int left = mView.getInsetPadding().left;
        int top = mView.getInsetPadding().top;

        for (i = 0; i < numberOfColumns; i += ttlCellSpan) {

            if (i >= mCells.size()) {
                cellBlock = null;
            } else {
                cellBlock = mCells.get(i);
            }

            cell = cellBlock == null ? null : cellBlock.first();

            // the cell is on the first row
            if (cell != null && cell.getRow() - 1 < 0) {
                left += cell.getMeasuredWidth() + padding;
                ttlCellSpan = cell.getColumnSpan();
                continue;
            }

            // no visible space above for another row
            if (cell != null && -scrollOffsetY + cell.getTop() + padding <= 0) {
                left += cell.getMeasuredWidth() + padding;
                ttlCellSpan = cell.getColumnSpan();
                continue;
            }

            final int row = cell == null ? 0 : cell.getRow() - 1;

            final GridView$Cell newCell = view.getAdapter().getCell(view, row, i);

            final int column = i;
            final int rowSpan = newCell.getRowSpan();
            final int colSpan = newCell.getColumnSpan();
            // This is an estimate of the height used for the first layout. With a fixed height of
            // 100, padding 10 and a row span of 2, it is (100 + 10) * 2 - 10 = 210, which puts the
            // cell's top at the first cell's top minus 220.
            final int realCellHeight = gridView.getCellSize().height == ViewGroup.LayoutParams.WRAP_CONTENT ? view.measuredCellHeight(rowSpan, padding)
                    : (gridView.getCellSize().height + padding) * rowSpan - padding;

            top = cell == null ? 0 : cell.getTop() - realCellHeight - padding;

            ok = view.layoutCell(newCell, row, column, left, top, padding);

            // After layoutCell the measured height is known, so the cell is laid out again so that
            // its bottom ends exactly one padding above the cell below.
            top = cell == null ? 0 : cell.getTop() - newCell.getMeasuredHeight() - padding;

            newCell.layout(newCell.getLeft(), top, newCell.getRight(), top + newCell.getMeasuredHeight());

            // The adapter was asked for the row just above, which is the bottom row of a spanning
            // cell. This moves the stored row to its top row, so row 5 with a span of 2 becomes 4.
            newCell.setRow(row - (rowSpan - 1));

            for (j = column; j < column + colSpan; j++) {
                for (int k = 0; k < newCell.getRowSpan(); k++) {
                    mCells.get(j).add(0, newCell);
                }
            }

            left += newCell.getMeasuredWidth() + padding;

            ttlCellSpan = colSpan;
        }

        return ok;
    }

    /**
     * Unloads each column's last cell once its top is below the grid's height in visible
     * coordinates. The cell is recycled, detached from the content view, and its first child is
     * removed. The method returns true if any cell was removed, so the caller keeps trimming.
     */
    private boolean removeBottomRowIfNecessary() {
        int i;
        int j;
        boolean ok = false;

        final GridView view = getView();
        final int numberOfColumns = view.getNumberOfColumns();
        final int scrollOffsetY = view.getScrollOffsetY();
        int ttlCellSpan;

        GridView$Cell cell;
        int ttlCellBeRemove = 0;
        for (i = 0; i < numberOfColumns; i += ttlCellSpan) {
            cell = mCells.get(i).last();

            if (cell == null)
                break;

            if (cell != null && -scrollOffsetY + cell.getTop() > gridView.getHeight()) {
                view.recycle(cell);

                view.getContentView().removeView(cell);
                cell.removeView(cell.getChildAt(0));

                // Each remove call drops one occurrence, so it runs once per spanned row in each
                // spanned block, matching how the cell was added.
                for (j = i; j < cell.getColumnSpan() + i; j++) {
                    for (int k = 0; k < cell.getRowSpan(); k++) {
                        mCells.get(j).remove(cell);
                    }
                }

                ttlCellBeRemove++;
            }

            ttlCellSpan = cell.getColumnSpan();
        }

        if (ttlCellBeRemove > 0) {
            ok = true;
        }

        return ok;
    }

    /**
     * Same as removeBottomRowIfNecessary, but for each column's first cell, once its bottom has
     * scrolled above the visible top.
     */
    private boolean removeTopRowIfNecessary() {
        int i;
        int j;
        boolean ok = false;

        final GridView view = getView();
        final int numberOfColumns = view.getNumberOfColumns();
        final int scrollOffsetY = view.getScrollOffsetY();
        int ttlCellSpan;

        GridView$Cell cell;
        int ttlCellBeRemove = 0;

        for (i = 0; i < numberOfColumns; i += ttlCellSpan) {
            cell = mCells.get(i).first();

            if (cell == null)
                break;

            if (cell != null && -scrollOffsetY + cell.getTop() + cell.getHeight() < 0) {
                view.recycle(cell);

                view.getContentView().removeView(cell);
                cell.removeView(cell.getChildAt(0));

                for (j = i; j < cell.getColumnSpan() + i; j++) {
                    for (int k = 0; k < cell.getRowSpan(); k++) {
                        mCells.get(j).remove(cell);
                    }
                }

                ttlCellBeRemove++;
            }

            ttlCellSpan = cell.getColumnSpan();
        }

        if (ttlCellBeRemove > 0) {
            ok = true;
        }

        return ok;
    }

    /**
     * The grid passed as the constructor's first argument. It is read for the column count, cell
     * size, visited-row count, content size and height, while the other calls go through the base
     * class's mView.
     */
    final GridView gridView;
}

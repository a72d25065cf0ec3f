/*
 * Keeps a horizontally scrolling grid filled with cells only near the visible area. It builds
 * columns from a requested starting column, then adds or drops whole columns at the edges as the
 * view scrolls. mCells holds one block per row, listing that row's built cells in column order; a
 * spanning cell is repeated once per column it spans in every row it covers. doBuild scrolls to
 * the start and fills rightward through addRightColumnIfNecessary, while onScrollX pairs removal
 * on the side leaving view with additions on the side entering it.
 */
package com.draratro.ui;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * GridView$Grid that lays cells out in columns and scrolls only horizontally. Each row's GridView$CellBlock lists
 * cells in column order. A cell spanning several columns appears once per spanned column in every
 * row it covers, so walkers must skip repeats.
 */
final class HGrid extends GridView$Grid {

    /**
     * True only while doBuild's fill loop runs; addRightColumnIfNecessary narrows mBuildWidth only
     * then.
     */
    private boolean mBuilding;

    /**
     * Grid whose content size and shared measuring fields fixLayout updates, and whose width
     * bounds building and removal.
     */
    final GridView gridView;
    /**
     * Right limit, measured from the scroll offset, past which addRightColumnIfNecessary stops
     * extending a row; starts at 1, may shrink during a build and is reset to the grid's width
     * when doBuild ends.
     */
    private int mBuildWidth = 1;

    /**
     * The view passed to super becomes mView; the other grid is kept in gridView, and the code
     * below reads both.
     */
    protected HGrid(GridView gridView, GridView view) {
        super(view);
        this.gridView = gridView;

        // doBuild later turns X scrolling back off unless the built cells overflow the width.
        view.setAllowScrollX(true);
        view.setAllowScrollY(false);
    }

    /**
     * Returns true, meaning the cell wraps its height, only for a single-row grid. With one row
     * and wrap-content cell width, each column is counted into the content size once; columns
     * below mVisitedCells.x were already counted and are skipped.
     */
    @Override
    protected boolean fixLayout(GridView$Cell cell) {
        boolean wrapHeight = true;
        if (gridView.getNumberOfRows() > 1) {
            wrapHeight = false;
        } else if (gridView.mCellSize.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (cell.getColumn() >= gridView.mVisitedCells.x) {
                ScrollView.Size scrollSize = gridView.getContentSize();
                if (gridView.getContentView().getChildCount() == 0) {
                    // The first cell sets the base and tallest sizes and estimates the full width,
                    // e.g. measured width 100, 5 columns and padding 8 give 100*5 + 8*4 = 532.
                    gridView.mBaseCellSize.width = cell.getMeasuredWidth();
                    gridView.mBaseCellSize.height = cell.getMeasuredHeight();
                    gridView.mBiggestCellSize.height = gridView.mBaseCellSize.height;
                    scrollSize.width = (cell.getMeasuredWidth() * gridView.getNumberOfColumns()) +
                            (getPadding() * (gridView.getNumberOfColumns() - 1));
                    scrollSize.height = cell.getMeasuredHeight();
                } else {
                    // Later columns add their width difference from the base cell, which may be
                    // negative, and raise the content height only when taller than the tallest
                    // cell so far.
                    int widthChange = cell.getMeasuredWidth() - gridView.mBaseCellSize.width;
                    int heightChange = cell.getMeasuredHeight() - gridView.mBiggestCellSize.height;
                    scrollSize.width += widthChange != 0 ? widthChange : 0;
                    if (heightChange > 0) {
                        gridView.mBiggestCellSize.height = scrollSize.height = cell.getMeasuredHeight();
                    }
                }
                gridView.setContentSize(scrollSize);
                gridView.mVisitedCells.x++;
            }
        }
        return wrapHeight;
    }

    /**
     * Runs runner once per distinct cell and returns the last call's result, or null when runner
     * or the grid is empty. Direction 1 walks row by row; any other value walks column by column.
     */
    @Override
    protected <T> T doForEachCell(GridView$CellRunner<T> runner, int direction) {
        T ret = null;
        if (runner == null || mCells == null || mCells.size() == 0) {
            return ret;
        }
        Map<GridView$Cell, GridView$Cell> visited = new HashMap<GridView$Cell, GridView$Cell>();
        switch (direction) {
            default:
                // c is an index into each row's block, so rows whose block is shorter than c are
                // passed over.
                for (int c = 0; c < gridView.getNumberOfColumns(); c++) {
                    for (int r = 0, rSize = mCells.size(); r < rSize; r++) {
                        GridView$CellBlock destBlock = mCells.get(r);
                        if (c < destBlock.size()) {
                            GridView$Cell cell = destBlock.get(c);
                            if (!visited.containsKey(cell)) {
                                visited.put(cell, cell);
                                ret = runner.execute(getView(), cell);
                            }
                        }
                    }
                }
                break;
            case 1:
                for (int r = 0, rSize = mCells.size(); r < rSize; r++) {
                    for (int c = 0, cSize = mCells.get(r).size(); c < cSize; c++) {
                        GridView$Cell cell = mCells.get(r).get(c);
                        if (!visited.containsKey(cell)) {
                            visited.put(cell, cell);
                            ret = runner.execute(getView(), cell);
                        }
                    }
                }
                break;
        }
        return ret;
    }

    /**
     * Mirror of doForEachCell: the default walks block indexes from the widest block's end back to
     * 0 with rows bottom-up, and direction 1 walks rows bottom-up, each right to left.
     */
    @Override
    protected <T> T doForEachCellReversed(GridView$CellRunner<T> runner, int direction) {
        Map<GridView$Cell, GridView$Cell> visited = new HashMap<GridView$Cell, GridView$Cell>();
        T ret = null;
        switch (direction) {
            default:
                if (runner == null || mCells == null || mCells.size() == 0) {
                    return ret;
                }
                int size = mCells.size();
                int maxColumn = 0;
                for (int r = 0; r < size; r++) {
                    maxColumn = mCells.get(r).size() > maxColumn ? mCells.get(r).size() : maxColumn;
                }
                for (int c = maxColumn - 1; c >= 0; c--) {
                    for (int r = mCells.size() - 1; r >= 0; r--) {
                        GridView$CellBlock destBlock = mCells.get(r);
                        // A row shorter than the current index contributes its last cell instead,
                        // once, so that cell still runs in the reverse walk.
                        if (c >= destBlock.size()) {
                            if (!visited.containsKey(destBlock.last())) {
                                visited.put(destBlock.last(), destBlock.last());
                                ret = runner.execute(getView(), destBlock.last());
                            }
                        } else {
                            GridView$Cell cell = destBlock.get(c);
                            if (!visited.containsKey(cell)) {
                                visited.put(cell, cell);
                                ret = runner.execute(getView(), cell);
                            }
                        }
                    }
                }
                break;
            case 1:
                for (int r = mCells.size() - 1; r >= 0; r--) {
                    for (int c = mCells.get(r).size() - 1; c >= 0; c--) {
                        GridView$Cell cell = mCells.get(r).get(c);
                        if (!visited.containsKey(cell)) {
                            visited.put(cell, cell);
                            ret = runner.execute(getView(), cell);
                        }
                    }
                }
                break;
        }
        return ret;
    }

    /**
     * Maps an absolute column to a block index by subtracting the column of row 0's first cell,
     * since blocks hold only built columns. Returns null for negative coordinates, rows not built,
     * an empty first row, or an index past the row's block.
     */
    @Override
    protected GridView$Cell getCellAt(int row, int column) {
        GridView$Cell cell;
        if (row < 0 || column < 0) {
            cell = null;
        } else if (row >= mCells.size()) {
            cell = null;
        } else if (mCells.get(0).size() == 0) {
            cell = null;
        } else {
            int firstColumn = mCells.get(0).get(0).getColumn();
            if (column - firstColumn >= mCells.get(row).size()) {
                cell = null;
            } else {
                // Columns left of the first built one clamp to index 0: with first column 4,
                // requested column 6 gives index 2 and requested column 2 gives index 0.
                column = column - firstColumn >= 0 ? column - firstColumn : 0;
                cell = column < mCells.get(row).size() && column >= 0 ? mCells.get(row).get(column) : null;
            }
        }
        return cell;
    }

    @Override
    protected Layout getLayout() {
        return Layout.HORIZONTAL;
    }

    @Override
    protected int getPadding() {
        return mView.getCellPaddingRightLeft();
    }

    /**
     * Column-major position: with 3 rows, row 1 in column 2 gives 1 + 2*3 = 7; null gives -1.
     */
    @Override
    protected int getIndex(GridView$Cell cell) {
        return cell == null ? -1 : cell.getRow() + (cell.getColumn() * mView.getNumberOfRows());
    }

    /**
     * Accepts only a column from 0 to getNumberOfColumns() - 1.
     */
    @Override
    protected boolean canBuild(int firstColumn) {
        return firstColumn >= 0 && firstColumn < mView.getNumberOfColumns();
    }

    /**
     * Scrolls so firstColumn starts the view, fills columns rightward until a pass adds nothing,
     * then allows horizontal scrolling only if some row's last cell ends past the inset width.
     */
    @Override
    protected void doBuild(int firstColumn) {
        // Scroll view
        if (firstColumn > 0) {
            // If scrolling to firstColumn would pass the maximum, back off so the final screenful
            // fits: cell width 100, padding 0, view width 350 and firstColumn 9 give 9 - 3 + 1 =
            // 7, scrolling to 700.
            if (((mView.getRealCellWidth() + getPadding()) * firstColumn) > mView.getMaxScrollX()) {
                // Last column
                firstColumn = Math.max(0, firstColumn - (mView.getWidth() / (mView.getRealCellWidth() + getPadding())) + 1);
            }

            int scrollX = (mView.getRealCellWidth() + getPadding()) * firstColumn;
            mView.setScrollOffsetX(scrollX);
            mView.snap();
        }

        // Build grid
        mBuilding = true;
        while (addRightColumnIfNecessary(firstColumn));
        // The fill loop above runs with mBuilding set so each pass may narrow mBuildWidth; it
        // stops at the first pass that places no cell.
        mBuilding = false;
        boolean overflow = false;
        // Overflow means some row's last cell ends right of the width left after both insets; rows
        // with no cells are skipped.
        int leftPadding = mView.getInsetPadding().left;
        int rightPadding = mView.getInsetPadding().right;
        int maximumRight = mView.getWidth() - leftPadding - rightPadding;

        for (GridView$CellBlock iteratorBlock : mCells) {
            GridView$Cell iteratorCell = iteratorBlock.last();
            if (iteratorCell == null) {
                continue;
            } else if (iteratorCell.getRight() > maximumRight) {
                overflow = true;
                break;
            }
        }
        mBuildWidth = gridView.getWidth();
        // X scrolling also needs the gridView field's own allowance and at least one row.
        mView.setAllowScrollX(overflow && gridView.getAllowScrollX() &&
                mView.getNumberOfRows() > 0);
    }

    @Override
    protected void doClear() {

    }

    /**
     * Turns a target scroll offset into a scrollToXOffset call whose duration comes from the
     * scroller's deceleration.
     */
    @Override
    protected void smoothScrollByOffset(int offset) {
        if (mView.getSnapScrollToNearestCell()) {
            int cellWidth = mView.getRealCellWidth() + getPadding();
            // Snapping rounds the target down to a whole cell and keeps the current scroll's
            // remainder, e.g. cell 100, target 250 and scroll 130 give 200 + 30 = 230.
            offset = (offset - (offset % cellWidth)) + (mView.getScrollOffsetX() % cellWidth);
        }

        // direction is the target minus the current scroll; a positive value replaces the target
        // with the current scroll, and a value below -getMaxScrollX() replaces it with -(max -
        // current).
        int direction = offset + -mView.getScrollOffsetX();
        offset = direction > 0 ? mView.getScrollOffsetX() : offset;
        offset = direction < -mView.getMaxScrollX() ?
                -(mView.getMaxScrollX() - mView.getScrollOffsetX()) : offset;

        direction = -direction - mView.getScrollOffsetX();
        // Duration is half the recomputed distance times 1000 over the deceleration; integer
        // halving drops an odd remainder, and the sign is discarded when passed on.
        float vel = (direction / 2) * 1E3f /
                mView.getScroller().getDeceleration();
        int duration = (int) vel;
        mView.scrollToXOffset(offset, Math.abs(duration));
    }

    /**
     * On LEFT, drops columns gone past the left edge and fills on the right; on RIGHT, the
     * reverse; other directions do nothing. Column 0 given to addRightColumnIfNecessary applies
     * only to rows holding no cell.
     */
    @Override
    protected void onScrollX(int diff) {
        switch (getView().getScrollDirection()) {
            case LEFT:
                while (removeLeftColumnIfNecessary());
                while (addRightColumnIfNecessary(0));
                break;
            case RIGHT:
                while (removeRightColumnIfNecessary());
                while (addLeftColumnIfNecessary());
                break;
        }
    }

    @Override
    protected void onScrollY(int diff) {

    }

    /**
     * Appends one cell to each row that still has room and returns whether any was placed, which
     * drives the callers' while loops. Rows are walked by row span, and each new cell goes right
     * after its row's last cell, at the next column.
     */
    private boolean addRightColumnIfNecessary(int column) {
        // Setup
        int totalCellWidth;
        GridView view = getView();
        boolean added = false;
        int rows = view.getNumberOfRows();
        int left = view.getScrollOffsetX() == 0 ?
                view.getInsetPadding().left : view.getScrollOffsetX();
        int cellPadding = getPadding();
        int totalCells;
        int top = view.getInsetPadding().top;
        int position = 0;
        int ptrRight = Integer.MAX_VALUE;
        int buildWidth = mBuildWidth;
        int itemCount = view.getTotalItemCount();
        // Item positions continue from one past the largest mPosition in the last row's block; an
        // empty grid starts at 0.
        if (mCells.size() > 0) {
            GridView$CellBlock curCells = mCells.get(mCells.size() - 1);
            totalCells = curCells.size();
            for (int i = 0; i < totalCells; i++) {
                GridView$Cell curCell = mCells.get(mCells.size() - 1).get(i);
                position = curCell.mPosition > position ? curCell.mPosition : position;
            }
            position++;
        } else {
            position = 0;
        }

        for (int row = 0; row < rows; ) {
            GridView$CellBlock block = row >= mCells.size() ? null : mCells.get(row);
            GridView$Cell last = block == null ? null : block.last();

            // Rows whose last cell already reaches the final column are skipped, advancing top and
            // row by that cell's height and row span.
            if (last != null && (last.getColumn() + last.getColumnSpan()) >= view.getNumberOfColumns()) {
                top += last.getMeasuredHeight() + cellPadding;
                row += last.getRowSpan();
            } else if (last != null &&
                    (-left + last.getLeft()) + last.getWidth() + cellPadding > buildWidth) {
                // Also skipped: a row whose last cell, relative to the scroll, ends past
                // buildWidth with padding.
                top += last.getMeasuredHeight() + cellPadding;
                row += last.getRowSpan();
            } else {
                if (last == null) {
                    totalCells = column;
                } else {
                    totalCells = last.getColumn();
                    totalCells += last.getColumnSpan();
                }

                // No more items to place
                if (((totalCells) * rows + (row)) >= itemCount) {
                    // Ends the whole pass once the column-major index reaches the item count, e.g.
                    // 3 rows, 10 items, column 3 row 1 gives 10; false is returned even if earlier
                    // rows got a cell this pass.
                    return false;
                }

                // Place cell
                GridView$Cell cell = view.getAdapter().getCell(view, row, totalCells);
                // GridView$Cell position
                cell.mPosition = position;
                position++;

                int cellLeft;
                if (last == null) {
                    cellLeft = left;
                } else {
                    totalCellWidth = last.getLeft();
                    totalCellWidth += last.getWidth() + cellPadding;
                    cellLeft = totalCellWidth;
                }

                view.layoutCell(cell, row, totalCells, cellLeft, top, cellPadding);
                ptrRight = cell.getRight() < ptrRight ? cell.getRight() : ptrRight;

                int rowSpan = cell.getRowSpan();
                // Registers the cell in every row it spans, once per spanned column, creating
                // blocks for rows not yet built; the remove methods rely on this count.
                for (int j = row; j < row + rowSpan; j++) {
                    if (j >= mCells.size()) {
                        mCells.add(new GridView$CellBlock());
                    }

                    for (int i = 0; i < cell.getColumnSpan(); i++) {
                        mCells.get(j).add(cell);
                    }
                }

                top += cell.getMeasuredHeight() + cellPadding;
                row += rowSpan;
                added = true;
            }
        }

        // During a build only, mBuildWidth shrinks to the narrowest new right edge plus two
        // paddings when that is still inside the grid's width.
        if (added && mBuilding) {
            if (cellPadding * 2 + ptrRight < gridView.getWidth()) {
                mBuildWidth = cellPadding * 2 + ptrRight;
            }
        }

        return added;
    }

    /**
     * Prepends one cell to each row whose first cell is right of the scroll edge and not yet in
     * column 0. Returns the result of the last layoutCell call in the pass, not whether any row
     * got a cell.
     */
    private boolean addLeftColumnIfNecessary() {
        // Setup
        GridView view = getView();
        boolean added = false;
        int totalCellWidth;
        int rows = view.getNumberOfRows();
        int left = view.getScrollOffsetX();
        int cellPadding = getPadding();
        int top = mView.getInsetPadding().top;

        for (int row = 0; row < rows; ) {
            GridView$CellBlock block = row >= mCells.size() ? null : mCells.get(row);
            GridView$Cell first = block == null ? null : block.first();

            if (first != null && (first.getColumn() - 1) < 0) {
                top += first.getMeasuredHeight() + cellPadding;
                row += first.getRowSpan();
            } else if (first != null && (-left + first.getLeft()) <= 0) {
                top += first.getMeasuredHeight() + cellPadding;
                row += first.getRowSpan();
            } else {
                // The new cell takes the column just left of the row's first cell, or 0 for an
                // empty row.
                int column = first == null ? 0 : first.getColumn() - 1;

                // Place cell
                GridView$Cell cell = view.getAdapter().getCell(view, row, column);
                int columnSpan = cell.getColumnSpan();
                int rowSpan = cell.getRowSpan();

                int totalOccuppied;
                // Estimates the new cell's width before layout: fixed width 100, padding 8 and
                // span 2 give (100 + 8) * 2 - 8 = 208.
                if (gridView.getCellSize().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    totalOccuppied = view.measuredCellWidth(columnSpan, cellPadding);
                } else {
                    totalOccuppied = (gridView.getCellSize().width + cellPadding) * columnSpan;
                    totalOccuppied -= cellPadding;
                }

                int cellLeft;

                if (first == null) {
                    totalCellWidth = view.getInsetPadding().left;
                    cellLeft = totalCellWidth;
                } else {
                    totalCellWidth = first.getLeft() - totalOccuppied - cellPadding;
                    cellLeft = totalCellWidth;
                }

                // added keeps only this call's result, so later rows overwrite it.
                added = view.layoutCell(cell, row, column, cellLeft, top, cellPadding);

                if (first == null) {
                    totalCellWidth = view.getInsetPadding().left;
                    cellLeft = totalCellWidth;
                } else {
                    // Once measured, the left edge is recomputed so the cell ends exactly one
                    // padding before the old first cell; top and bottom are kept.
                    totalCellWidth = first.getLeft() - cell.getMeasuredWidth() - cellPadding;
                    cellLeft = totalCellWidth;
                }

                cell.layout(
                        cellLeft,
                        cell.getTop(),
                        cellLeft + cell.getMeasuredWidth(),
                        cell.getBottom());

                // A spanning cell's recorded column is its leftmost: span 2 fetched for column 5
                // is stored as column 4.
                cell.setColumn(column - (cell.getColumnSpan() - 1));

                for (int j = row; j < row + rowSpan; j++) {
                    if (j >= mCells.size()) {
                        mCells.add(new GridView$CellBlock());
                    }

                    for (int i = 0; i < cell.getColumnSpan(); i++) {
                        mCells.get(j).add(0, cell);
                    }
                }

                top += cell.getMeasuredHeight() + cellPadding;
                row += rowSpan;
            }
        }

        return added;
    }

    /**
     * Drops each row's last cell once its left edge, relative to the scroll, is past the grid's
     * width, and returns true if any row lost a cell. An empty row ends the walk.
     */
    private boolean removeRightColumnIfNecessary() {
        boolean removed = false;
        GridView view = getView();
        int rowsCount = view.getNumberOfRows();
        int offset = view.getScrollOffsetX();

        if (mCells.size() == 0) {
            return removed;
        }

        int count = 0;
        for (int row = 0; row < rowsCount;) {
            GridView$CellBlock blockRow = mCells.get(row);
            GridView$Cell cell = blockRow.last();
            if (cell == null) {
                break;
            }

            if ((-offset + cell.getLeft() > gridView.getWidth())) {
                view.recycle(cell);
                view.getContentView().removeView(cell);
                cell.removeView(cell.getChildAt(0));

                // Update grid
                for (int j = row; j < row + cell.getRowSpan(); j++) {
                    // One remove per spanned column matches the one entry per column added, so no
                    // repeat is left behind.
                    if (j < mCells.size()) {
                        for (int i = 0; i < cell.getColumnSpan(); i++) {
                            mCells.get(j).remove(cell);
                        }
                    }
                }

                row += cell.getRowSpan();
                count++;
            } else {
                row += cell.getRowSpan();
            }
        }

        if (count > 0) {
            removed = true;
        }

        return removed;
    }

    /**
     * Left-edge counterpart: drops each row's first cell once its right edge, relative to the
     * scroll, is below 0.
     */
    private boolean removeLeftColumnIfNecessary() {
        boolean removed = false;
        GridView view = getView();
        int rowCount = view.getNumberOfRows();
        int offset = view.getScrollOffsetX();

        if (mCells.size() == 0) {
            return removed;
        }

        int count = 0;
        for (int row = 0; row < rowCount; ) {
            GridView$CellBlock blockRow = mCells.get(row);
            GridView$Cell cell = blockRow.first();
            if (cell == null) {
                break;
            }

            if ((-offset + cell.getLeft()) + cell.getWidth() < 0) {
                view.recycle(cell);
                view.getContentView().removeView(cell);
                cell.removeView(cell.getChildAt(0));

                // Update grid
                for (int j = row; j < row + cell.getRowSpan(); j++) {
                    if (j < mCells.size()) {
                        for (int i = 0; i < cell.getColumnSpan(); i++) {
                            mCells.get(j).remove(cell);
                        }
                    }
                }

                row += cell.getRowSpan();
                count++;
            } else {
                row += cell.getRowSpan();
            }
        }

        if (count > 0) {
            removed = true;
        }

        return removed;
    }
}

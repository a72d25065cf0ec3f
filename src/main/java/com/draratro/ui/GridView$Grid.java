/*
 * Abstract layout strategy for a GridView. It keeps the built cells as a list of rows and sizes
 * the grid's content view, while subclasses create cells, scroll and map indexes. build checks
 * canBuild, clears the old cells, and computes the content size from cell size, counts and
 * padding. It then measures and lays out the content view and only then calls doBuild. Lookups and
 * forEachCell read mCells, so they find nothing until doBuild fills it.
 */
package com.draratro.ui;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public abstract class GridView$Grid {
    /**
     * Row-major table read as mCells.get(row).get(column); clear replaces it with a new empty list
     * instead of emptying it in place.
     */
    protected ArrayList<GridView$CellBlock> mCells = new ArrayList();
    protected GridView mView;

    protected abstract boolean canBuild(int i);

    protected abstract void doBuild(int i);

    protected abstract void doClear();

    protected abstract boolean fixLayout(GridView$Cell cell);

    protected abstract int getIndex(GridView$Cell cell);

    protected abstract Layout getLayout();

    protected abstract int getPadding();

    protected abstract void onScrollX(int i);

    protected abstract void onScrollY(int i);

    protected abstract void smoothScrollByOffset(int i);

    protected GridView$Grid(GridView view) {
        this.mView = view;
    }

    public int getFirstVisiblePosition() {
        // Returns 0 both when nothing is built and when the first cell's index is 0.
        return (this.mCells.size() <= 0 || this.mCells.get(0).size() <= 0) ? 0 : this.mCells.get(0).get(0).getIndex();
    }

    public GridView$Cell getCellAt(int position) {
        if (position < 0) {
            return null;
        }
        // Goes through the view's position mapping, so a position beyond the built rows or columns
        // yields null from the row and column lookup.
        Pair<Integer, Integer> positionToRowColumn = this.mView.positionToRowColumn(position);
        return getCellAt(positionToRowColumn.first.intValue(), positionToRowColumn.second.intValue());
    }

    public int getTotalVisibleItemCount() {
        int total = 0;
        for (int i = 0; i < this.mCells.size(); i++) {
            total += this.mCells.get(i).size();
        }
        return total;
    }

    public GridView$Cell getFirstCell() {
        return (this.mCells.size() <= 0 || this.mCells.get(0).size() <= 0) ? null : this.mCells.get(0).first();
    }

    protected GridView$Cell getCellAt(int row, int column) {
        // Only the upper bounds are checked here and return null, so callers must pass a row and
        // column that are not negative.
        if (row >= this.mCells.size()) {
            return null;
        }
        return column >= this.mCells.get(row).size() ? null : this.mCells.get(row).get(column);
    }

    protected GridView getView() {
        return this.mView;
    }

    protected <T> T forEachCell(GridView$CellRunner<T> runner, int order, int filter) {
        // Returns null without calling the runner when there are no rows; otherwise it returns the
        // result of the last call.
        if (runner == null || this.mCells == null || this.mCells.size() == 0) {
            return null;
        }
        // Any order other than REVERSE, FORWARD included, runs front to back.
        switch (order) {
            case GridView$CellRunner.REVERSE /*1*/:
                return doForEachCellReversed(runner, filter);
            default:
                return doForEachCell(runner, filter);
        }
    }

    protected <T> T doForEachCell(GridView$CellRunner<T> runner, int filter) {
        if (runner == null || this.mCells == null || this.mCells.size() == 0) {
            return null;
        }
        T result = null;
        // Visits rows top to bottom and each row left to right; each result overwrites the
        // previous one, so the last cell's result is returned.
        for (int i = 0; i < this.mCells.size(); i++) {
            for (int j = 0; j < this.mCells.get(i).size(); j++) {
                result = runner.execute(getView(), this.mCells.get(i).get(j));
            }
        }
        return result;
    }

    protected <T> T doForEachCellReversed(GridView$CellRunner<T> runner, int filter) {
        if (runner == null || this.mCells == null || this.mCells.size() == 0) {
            return null;
        }
        T result = null;
        // Starts at the last cell of the last row, so the returned value comes from the call on
        // the very first cell.
        for (int i = this.mCells.size() - 1; i >= 0; i--) {
            for (int j = this.mCells.get(i).size() - 1; j >= 0; j--) {
                result = runner.execute(getView(), this.mCells.get(i).get(j));
            }
        }
        return result;
    }

    protected void build(int cellCount) {
        if (canBuild(cellCount)) {
            // Clearing comes before layoutContent, so the old cells are detached before the
            // content is resized.
            clear();
            this.mView.layoutContent();
            ScrollView.Size contentSize = this.mView.getContentSize();
            int w = this.mView.getCellSize().width;
            int h = this.mView.getCellSize().height;
            // A cell dimension of -1 means fill: it is replaced by the grid's own width or height,
            // and the new value is written back into the cell size.
            if (w == -1) {
                this.mView.getCellSize().width = this.mView.getWidth();
                w = this.mView.getWidth();
            }
            if (h == -1) {
                this.mView.getCellSize().height = this.mView.getHeight();
                h = this.mView.getHeight();
            }
            int vw = -1;
            int vh = -1;
            // With -2 the content takes the grid's width and vw stays -1. Otherwise the content
            // spans every column, with padding between columns but none after the last; for
            // example, 3 columns of width 100 with padding 10 give 3*110-10 = 320, and left and
            // right insets of 8 make vw 336.
            if (w == -2) {
                contentSize.width = this.mView.getWidth();
            } else {
                contentSize.width = (this.mView.getNumberOfColumns() * (w + getPadding())) - getPadding();
                vw = contentSize.width + (this.mView.getInsetPadding().left + this.mView.getInsetPadding().right);
            }
            if (h == -2) {
                contentSize.height = this.mView.getHeight();
            } else {
                contentSize.height = (this.mView.getNumberOfRows() * (this.mView.getCellPaddingTopBottom() + h)) - this.mView.getCellPaddingTopBottom();
                vh = contentSize.height + (this.mView.getInsetPadding().top + this.mView.getInsetPadding().bottom);
            }
            // Only the layout's scrolling axis uses the content size, while the other axis is
            // measured at the grid's size; both then add the insets.
            int cvw = getLayout() == Layout.HORIZONTAL ? contentSize.width : this.mView.getWidth();
            int cvh = getLayout() == Layout.VERTICAL ? contentSize.height : this.mView.getHeight();
            cvw += this.mView.getInsetPadding().left + this.mView.getInsetPadding().right;
            cvh += this.mView.getInsetPadding().top + this.mView.getInsetPadding().bottom;
            this.mView.setContentSize(contentSize);
            this.mView.getContentView().setLayoutParams(new FrameLayout.LayoutParams(vw, vh));
            // ORing a size with EXACTLY forms an exact MeasureSpec, which needs the size to be
            // non-negative and to fit in the spec's size bits.
            this.mView.getContentView().measure(cvw | View.MeasureSpec.EXACTLY, cvh | View.MeasureSpec.EXACTLY);
            // Places the content view at the origin, sized to the content plus insets, so doBuild
            // positions cells against final bounds.
            this.mView.getContentView().layout(0, 0, (this.mView.getContentSize().width + this.mView.getInsetPadding().left) + this.mView.getInsetPadding().right, (this.mView.getContentSize().height + this.mView.getInsetPadding().top) + this.mView.getInsetPadding().bottom);
            doBuild(cellCount);
        }
    }

    protected void clear() {
        // Subclass state is cleared first; then each cell loses its first child and is detached
        // from the content view.
        doClear();
        ViewGroup cv = getView().getContentView();
        for (int i = 0; i < this.mCells.size(); i++) {
            for (int j = 0; j < this.mCells.get(i).size(); j++) {
                GridView$Cell child = this.mCells.get(i).get(j);
                if (child.getChildCount() > 0) {
                    child.removeViewAt(0);
                }
                cv.removeView(child);
            }
        }
        this.mCells = new ArrayList();
    }
}

package com.draratro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.draratro.log.SLog;

import java.util.ArrayList;

/**
 * The GridView implements a grid of views. Cells flow either downward or to
 * the right, depending on the {@link Layout}. Primarily you should set the
 * cell size, the number of rows and columns is given by the adapter.
 * <p>
 * Usage model is to create a class implementing {@link GridAdapter} and use
 * setAdapter() to set the adapter, which gets rid of views in the current grid,
 * and creates the grid that will be used. Views that leave the grid are
 * recycled.
 * <p>
 * Views are asked for by the GridAdapter.getView(int row, int column, View view,
 * GridView$Cell cell) call and return the view for the cell described by row and column.
 * Note that the view you may be given has been used before, so you will have to
 * replace the contents of that view.
 *
 * @see GridAdapter
 * @see GridView$Cell
 * @see Size
 * @see Padding
 */
public class GridView extends ScrollView {

    public static final int CHOICE_MODE_MULTIPLE = 2;

    public static final int CHOICE_MODE_NONE = 0;

    public static final int CHOICE_MODE_SINGLE = 1;

    private static final long DEFAULT_LONG_PRESS_DURATION = 500;

    public static final String TAG = GridView.class.getSimpleName();

    /**
     * mBaseCellSize is the base size of a cell, mBiggestCellSize is the biggest
     * cell size known to the grid.
     */
    Size mBaseCellSize = new Size();

    Size mBiggestCellSize = new Size();

    Actions mActions;

    private GridAdapter mAdapter;

    private GridView$Cell mFocussedCell;

    private GridView$Focus mFocusView;

    /**
     * -1 until endFocus records a focused cell.
     */
    private int mFocussedPosition = -1;

    /*
     * A set of callbacks for the grid. See each for a description of the
     * callback.
     */
    private LongClickListener mLongClickListener;

    private OnItemClickListener mOnItemClickListener;

    private OnItemLongClickListener mOnItemLongClickListener;

    private RecyclerListener mRecyclerListener;


    long mTouchDownDuration = 0;

    private int mMeasuredWidthSpec;

    private int mMeasuredHeightSpec;

    private int mFocussedIndex = -1;

    private boolean mSnapScrollToNearestCell;

    private boolean mSnapFocus;

    private com.draratro.ui.OnScrollListener mOnScrollListener;

    private boolean mBuilding;

    private int mChoiceMode;

    private int mCheckedItemCount;

    /**
     * This keeps track of what cells are selected, keyed by the position of
     * each cell, see rowColumnToPosition().
     */
    private SparseBooleanArray mChecked = new SparseBooleanArray();

    private boolean mMeasured;

    /**
     * mChoiceMode is the configured mode. This one becomes CHOICE_MODE_MULTIPLE on the first long
     * click in multiple mode, and nothing in this class resets it.
     */
    int mCurrentChoiceMode = GridView.CHOICE_MODE_NONE;

    private GridView$GridViewDataSetObserver mDataSetObserver;

    private long mLongPressDuration = DEFAULT_LONG_PRESS_DURATION;

    private MultiChoiceModeListenerWrapper mMultiChoiceModeListenerWrapper = new MultiChoiceModeListenerWrapper(this);

    private final ArrayList<View> mOverlayBin = new ArrayList<View>();

    private final ArrayList<View> mRecycleBin = new ArrayList<View>();

    private Padding mCellPadding = new Padding();

    private PointF mTouchPoint = new PointF(Float.MAX_VALUE, Float.MAX_VALUE);

    private boolean mUniform = true;

    GridView$Grid mGrid;

    Size mCellSize;

    Point mVisitedCells = new Point();


    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Create a GridView. Most fields are auto-created. All cells will have the
     * same padding.
     *
     * @param context The interface to global information about an application
     *            environment.
     * @param cellSize The size of a cell in the table.
     * @param cellPadding The {@link Padding} inside a cell, note that padding
     *            is globally set for the whole grid.
     * @param layout A {@link Layout} flows the grid by
     *            {@link Layout}.
     */
    public GridView(Context context, Size cellSize, Padding cellPadding, Layout layout) {
        super(context);

        switch (layout) {
            case VERTICAL:
                mGrid = new VGrid(this, this);
                break;
            case HORIZONTAL:
            default:
                mGrid = new HGrid(this, this);
                break;
        }

        mCellPadding = new Padding(cellPadding.top, cellPadding.right, cellPadding.bottom, cellPadding.left);
        this.mCellSize = new Size(cellSize.width, cellSize.height);

        init(null);
    }

    /**
     * Create a GridView. The GridView is initialized with the cell size
     * matching the view sizes, no cell padding, and a horizontal layout
     *
     * @param context The interface to global information about an application
     *            environment.
     */
    public GridView(Context context) {
        this(context, new Size(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Create a GridView. The GridView is initialized with no cell padding, and a
     * horizontal grid layout.
     *
     * @param context The interface to global information about an application
     *            environment.
     * @param cellSize The size of a cell in the table.
     */
    public GridView(Context context, Size cellSize) {
        this(context, cellSize, new Padding(), Layout.HORIZONTAL);
    }

    /**
     * Create a GridView. The GridView is initialized with
     * {@link Layout} set.
     *
     * @param context The interface to global information about an application
     *            environment.
     * @param cellSize The size of a cell in the table.
     * @param layout A {@link Layout} flows the grid by
     *            {@link Layout}.
     */
    public GridView(Context context, Size cellSize, Layout layout) {
        this(context, cellSize, new Padding(), layout);
    }

    public GridView(Context context, Size cellSize, Padding cellPadding) {
        this(context, cellSize, cellPadding, Layout.HORIZONTAL);
    }

    /**
     * Set the time that the user must hold down the grid for a long click
     * to occur. The default is 500 milliseconds.
     *
     * @param longPressDuration : The time (in milli-seconds) to accept a long click.
     */
    public GridView setLongPressDuration(long longPressDuration) {
        // Not range checked. beginFocus posts the long click with this delay, so with 0 or less it
        // runs as soon as the queue allows, and endFocus never sees a click.
        mLongPressDuration = longPressDuration;
        return this;
    }

    @Override
    public void cancelLongPress() {
        mLongClickListener.setCell(null);
        removeCallbacks(mLongClickListener);
    }

    public Actions getActions() {
        return mActions;
    }

    public GridView setActions(Actions actions) {
        mActions = actions;
        mMultiChoiceModeListenerWrapper.setActions(actions);
        return this;
    }

    public final GridAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Assign the GridAdapter that implements the interface to draw each cell in the
     * grid.
     *
     * @param adapter : A GridAdapter to provide the Views in each cell of the table.
     */
    public GridView setAdapter(GridAdapter adapter) {

        // The old adapter is unregistered before anything is reset, so its changes no longer reach
        // this grid.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mVisitedCells = new Point();
        mBaseCellSize = new Size();
        mBiggestCellSize = new Size();

        mGrid.clear();

        /*
         * Be sure not to scroll anymore.
         */
        stopScroll();

        /*
         * Remove all previous choices.
         */
        clearChoices();

        /*
         * Remove all remembered views, all old views will be gone.
         */
        mOverlayBin.clear();
        mRecycleBin.clear();

        // Scroll offsets reset and the content emptied, which makes the next layout build afresh
        // through doLayout.
        if (getContentView() != null) {
            setScrollOffsetX(0);
            setScrollOffsetY(0);
            getContentView().removeAllViews();
        }

        this.mAdapter = adapter;

        if (mAdapter != null) {
            mDataSetObserver = new GridView$GridViewDataSetObserver(this);

            /*
             * Get a sample to measure ourselves against, we already know the
             * padding
             */
            mCellSize = mAdapter.getCellSize(this, 0, 0);

            // getCellSize(this, 0, 0) above must answer for the first cell even on an empty
            // adapter. The Size it returns is stored as the grid's cell size, which setCellSize
            // and layoutCell write into.
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }

        invalidate();
        requestLayout();

        return this;
    }

    @Override
    public void setInsetPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        Padding padding = getInsetPadding();

        /*
         * We move all cells if some padding at the left or top changes, we
         * expand the viewing area if there is more padding.
         */
        if (padding.left != paddingLeft || padding.top != paddingTop) {

            // Cells move only when some exist, by new minus old padding. Left 10 to 30 moves every
            // cell 20 to the right.
            if (getAdapter() != null && getAdapter().getCount() > 0 && getContentView().getChildCount() > 0) {
                int xOffset = paddingLeft - padding.left;
                int yOffset = paddingTop - padding.top;

                forEachCell(new GridView$1(this, xOffset, yOffset));

                if (xOffset > 0 || yOffset > 0) {
                    // Only growing padding re-lays the content view to make room. It uses the new
                    // values because the stored padding changes only in the super call below.
                    getContentView().layout(
                            0,
                            0,
                            getContentSize().width + paddingLeft + paddingRight,
                            getContentSize().height + paddingTop + paddingBottom);
                }
            }
        }

        super.setInsetPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Get the {@link GridView$Cell} at the position. Might be null.
     *
     * @param position
     *            The position in the whole grid.
     * @return The cell if any.
     */
    public GridView$Cell getCellAt(int position) {
        return mGrid.getCellAt(position);
    }

    /**
     * Get the {@link GridView$Cell} at the row, column. Might be null.
     *
     * @param row
     *            The row.
     * @param column
     *            The column.
     * @return The cell if any.
     */
    public GridView$Cell getCellAt(int row, int column) {
        return mGrid.getCellAt(row, column);
    }

    /**
     * Get the padding of the grid.
     *
     * @return The padding.
     */
    public Padding getCellPadding() {
        return mCellPadding;
    }

    /**
     * Set the padding of the grid.
     *
     * @param padding
     *            The padding for the grid and every cell.
     */
    public void setCellPadding(Padding padding) {
        this.mCellPadding = padding;
    }

    /**
     * Get the padding between entries in a row.
     *
     * @return The padding between the entries.
     */
    public int getCellPaddingRightLeft() {
        return mCellPadding.right + mCellPadding.left;
    }

    /**
     * Get the padding between entries in a column.
     *
     * @return The padding between the rows.
     */
    public int getCellPaddingTopBottom() {
        return mCellPadding.top + mCellPadding.bottom;
    }

    /**
     * Get the width of the cell
     *
     * @return The width of the cell
     */
    public int getCellWidth() {
        return mCellSize.width;
    }

    /**
     * Get the height of a cell
     *
     * @return The height of a cell
     */
    public int getCellHeight() {
        return mCellSize.height;
    }

    /**
     * Return the size of a cell according to the grid.
     *
     * @return The size of a cell.
     */
    public Size getCellSize() {
        return mCellSize;
    }

    /**
     * Set the cell size for the whole grid.
     *
     * @param size The size of a GridView$Cell.
     * @return This grid view.
     */
    public GridView setCellSize(Size size) {
        // Written into the existing Size object, so every holder of getCellSize() sees the change.
        // forceLayout only marks the view for the next layout.
        mCellSize.width = size.width;
        mCellSize.height = size.height;

        forceLayout();

        return this;
    }

    /**
     * Returns the first visible position, as given by the underlying grid.
     *
     * @return The the topmost or leftmost item position
     */
    public int getFirstVisiblePosition() {
        return mGrid.getFirstVisiblePosition();
    }

    /**
     * Returns the {@link GridView$Cell} Object for the cell that has the focus.
     *
     * @return The focussed cell, might be null
     */
    public GridView$Cell getFocusedCell() {
        return mFocussedCell;
    }

    /**
     * Query for the current focus view.
     *
     * @return The view in use.
     */
    public GridView$Focus getFocusView() {
        return mFocusView;
    }

    /**
     * Set a focus view to use.
     *
     * @param view The focus view.
     */
    public GridView setFocusView(GridView$Focus view) {
        /*
         * Remove previous focus view if any.
         */
        if (mFocusView != null) {
            removeView(mFocusView);
        }

        /*
         * Add the new view below or above the other children.
         */
        mFocusView = view;
        if (mFocusView != null) {
            // Index 0 draws under the grid's other children, the last index over them.
            addView(mFocusView, mFocusView.getPosition() == GridView$Focus$Position.BOTTOM ? 0 : getChildCount());
        }
        // Touch-mode focus is enabled only while a focus view exists.
        setFocusableInTouchMode(mFocusView != null);
        return this;
    }

    /**
     * Returns the {@link Layout} either Left-->Right or
     * Top-->Bottom.
     *
     * @return {@link Layout} used to flow the grid.
     */
    public Layout getLayout() {
        return mGrid.getLayout();
    }

    /**
     * Get the long press duration, the time a finger must remain on a cell
     * before a long click occurs.
     *
     * @return The duration in milli-seconds
     */
    public long getLongPressDuration() {
        return mLongPressDuration;
    }

    /**
     * Get the number of columns.
     *
     * @return The number of columns if the adapter is assigned. If not this call
     *         returns 0.
     */
    public int getNumberOfColumns() {
        return mAdapter != null ? mAdapter.getNumberOfColumns() : 0;
    }

    /**
     * Get the number of rows.
     *
     * @return The number of rows if the adapter is assigned. If not this call
     *         returns 0.
     */
    public int getNumberOfRows() {
        return mAdapter != null ? mAdapter.getNumberOfRows() : 0;
    }

    /**
     * Register a callback to be invoked when a view of a cell is moved to the
     * recycle bin. This can help the application free up resources or bitmaps
     * as needed.
     *
     * @param listener The recycler listener to be notified.
     */
    public void setRecyclerListener(RecyclerListener listener) {
        mRecyclerListener = listener;
    }

    /**
     * Query the grid for snap focus - whether the focus view in the grid
     * moves instantly or animated.
     *
     * @return True if the focus view moves instantly, otherwise false.
     */
    public boolean getSnapFocus() {
        return mSnapFocus;
    }

    /**
     * Set the grid snap focus mode - whether the focus view in the grid
     * moves instantly or animated.
     *
     * @param snapFocus True to enable snap-focus mode.
     */
    public GridView setSnapFocus(boolean snapFocus) {
        mSnapFocus = snapFocus;
        return this;
    }

    /**
     * Returns whether the grid snaps to the nearest cell after scrolling.
     *
     * @return True if the grid snaps to the nearest cell, otherwise false.
     */
    public boolean getSnapScrollToNearestCell() {
        return mSnapScrollToNearestCell;
    }

    /**
     * Set whether the grid snaps to the nearest cell after scrolling.
     *
     * @param snap True to snap to the nearest cell.
     */
    public void setSnapScrollToNearestCell(boolean snap) {
        mSnapScrollToNearestCell = snap;
    }

    /**
     * Get the number total items in the grid view. These are not cells!!
     *
     * @return The number of items.
     */
    public int getTotalItemCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /**
     * Get the number total visible items (cells!!) in the grid view.
     *
     * @return The number of items (cells).
     */
    public int getTotalVisibleItemCount() {
        return mGrid.getTotalVisibleItemCount();
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Register a callback to be invoked when an item in this grid has
     * been clicked.
     *
     * @param listener : The callback that will be invoked when a view is clicked.
     */
    public GridView setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    /**
     * Register a callback to be invoked when an item in this grid has
     * been long clicked.
     *
     * @param listener : The callback that will be invoked when a view is clicked
     *            longer than the long press duration.
     */
    public GridView setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        return this;
    }

    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        if (mMultiChoiceModeListenerWrapper == null) {
            mMultiChoiceModeListenerWrapper = new MultiChoiceModeListenerWrapper(this, listener);
        }

        mMultiChoiceModeListenerWrapper.setWrapped(listener);
    }

    @Override
    public com.draratro.ui.OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    /**
     * Register a callback to be invoked when this grid has been scrolled.
     *
     * @param listener : The callback that will be invoked when the view is scrolled.
     */
    public void setOnScrollListener(com.draratro.ui.OnScrollListener listener) {
        mOnScrollListener = listener;
        super.setOnScrollListener(mOnScrollListener);
    }

    public int getChoiceMode() {
        return mChoiceMode;
    }

    public GridView setChoiceMode(int mode) {
        mChoiceMode = mode;
        return this;
    }

    /**
     * Set the status of the {@link GridView} cell sizes. The default is it to
     * be uniform, cell sizes may vary if it is false.
     *
     * @param flag True if cells sizes uniform in size, false otherwise.
     */
    public void setUniformCellSizes(boolean flag) {
        mUniform = flag;
    }

    /**
     * Remove all choices from the grid.
     */
    public void clearChoices() {
        // Clears the state only; selection overlays already shown in cells are not removed here.
        mChecked.clear();
        mCheckedItemCount = 0;
    }

    /**
     * Need to know if the grid view is building content views.
     *
     * @return true if we are doing a doLayout() on this grid.
     */
    public boolean isBuilding() {
        return mBuilding;
    }

    /**
     * Returns the checked state of the specified cell.
     *
     * @param row The row of the {@link GridView$Cell} to check.
     * @param column The column of the {@link GridView$Cell} to check.
     * @return The checked state of the cell at the (row, column) coordinates.
     */
    public boolean isItemChecked(int row, int column) {
        return mChecked.get(rowColumnToPosition(row, column));
    }

    /**
     * Get the column and row for a given position for some specific grid
     * values. See also rowColumnToPosition().
     *
     * @param position The position in the grid
     * @param rows The number of rows
     * @param columns The number of columns
     * @param layout The layout to take in account
     * @return Pair(row, column) or Pair(-1, -1).
     */
    public static Pair<Integer, Integer> positionToRowColumn(int position, int rows, int columns, Layout layout) {
        Pair<Integer, Integer> result;
        // Both counts are guarded, because a zero product makes the modulo below throw
        // ArithmeticException.
        if (rows == 0 || columns == 0) {
            result = new Pair<Integer, Integer>(-1, -1);
        } else {

            /*
             * The position wraps at rows times columns.
             */
            int wrapPosition = position % (rows * columns);
            // Example with 3 rows and 4 columns: position 14 wraps to 2.
            int row;
            int column;
            switch (layout) {
                case VERTICAL:
                    // VERTICAL fills rows first. With 4 columns, position 6 gives row 1, column 2.
                    row = wrapPosition / columns;
                    column = wrapPosition % columns;
                    break;
                case HORIZONTAL:
                default:
                    // HORIZONTAL fills columns first. With 3 rows, position 7 gives row 1, column
                    // 2.
                    row = wrapPosition % rows;
                    column = wrapPosition / rows;
                    break;
            }

            result = new Pair<Integer, Integer>(row, column);
        }
        return result;
    }

    /**
     * Get the position for a given row and column for specified grid values.
     * See also positionToRowColumn().
     *
     * @param row The row
     * @param column The column
     * @param rows The number of rows
     * @param columns The number of columns
     * @param layout The layout to take in account
     */
    public static int rowColumnToPosition(int row, int column, int rows, int columns, Layout layout) {
        int position;
        switch (layout) {
            case VERTICAL:
                // Inverse of positionToRowColumn, with no wrap or range check. With 4 columns, row
                // 1, column 2 gives 6. A column past the last one lands on the next row's
                // positions.
                position = row * columns + column;
                break;
            case HORIZONTAL:
            default:
                // With 3 rows, column 2, row 1 gives 7.
                position = column * rows + row;
                break;
        }
        return position;
    }

    /**
     * Get the column and row for a given position, using the number of rows
     * and columns and the layout of this grid.
     *
     * @param position The position in the grid
     * @return The tuple of row and columns.
     */
    public Pair<Integer, Integer> positionToRowColumn(int position) {
        return positionToRowColumn(position, getNumberOfRows(), getNumberOfColumns(), getLayout());
    }

    /**
     * Get the position for a given row and column, using the number of rows
     * and columns and the layout of this grid.
     *
     * @param row The row to take into calculation.
     * @param column The column to take into calculation.
     * @return The position in the grid for row, column depending on
     *         the layout of the grid.
     */
    public int rowColumnToPosition(int row, int column) {
        return rowColumnToPosition(row, column, getNumberOfRows(), getNumberOfColumns(), getLayout());
    }

    /**
     * Get the number of items currently selected.
     *
     * @return The number of checked items
     */
    public int getCheckedItemCount() {
        return mCheckedItemCount;
    }

    /**
     * Returns the set of checked items in the grid, keyed by position. The
     * position of an item can be converted using
     * {@link #rowColumnToPosition(int, int)} and
     * {@link #positionToRowColumn(int)}.
     *
     * @return A {@link SparseBooleanArray} being the checked items.
     */
    public SparseBooleanArray getCheckedItemPositions() {
        // This is the live array, so changes to it change the grid's checked state.
        return mChecked;
    }

    /**
     * Assign a set of checked items to the grid.
     *
     * @param checked The set of checked items.
     * @param checkedCount The number of checked items.
     */
    public GridView setCheckedItemPositions(SparseBooleanArray checked, int checkedCount) {
        // The count is not derived from the array, so callers must pass one that matches it.
        mChecked = checked;
        mCheckedItemCount = checkedCount;
        return this;
    }

    public GridView deselectAll() {
        clearChoices();
        return this;
    }

    public GridView selectAll() {
        int rows = getNumberOfRows();
        int columns = getNumberOfColumns();

        // Goes through setItemChecked, so only cells currently in the grid with an adapter item
        // change.
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            for (int columnIndex = 0; columnIndex < columns; columnIndex++) {
                setItemChecked(rowIndex, columnIndex, true);
            }
        }

        return this;
    }

    /**
     * Assign the checked state of the specified cell. The state is only
     * changed if the adapter has an item there and the cell exists in the
     * grid.
     *
     * @param row The row of the {@link GridView$Cell} to check.
     * @param column The column of the {@link GridView$Cell} to check.
     * @param value Assign the check state value at the cell coordinates (row, column).
     */
    public GridView setItemChecked(int row, int column, boolean value) {
        // getAdapter() must not be null here.
        if (getAdapter().getItem(row, column) != null) {
            GridView$Cell cell = mGrid.getCellAt(row, column);
            if (cell != null) {
                boolean oldValue = mChecked.get(rowColumnToPosition(row, column));
                // mCheckedItemCount counts cells, not positions. A 2 by 2 cell adds 1 to the count
                // but four entries to mChecked below.
                if (value != oldValue) {
                    if (value) {
                        ++mCheckedItemCount;
                    } else {
                        --mCheckedItemCount;
                    }

                    /*
                     * Mark every position covered by the span of the cell.
                     */
                    int rowSpan = cell.getRowSpan();
                    for (int i = 0; i < rowSpan; ++i) {
                        for (int j = 0; j < cell.getColumnSpan(); ++j) {
                            mChecked.put(rowColumnToPosition(row + i, column + j), value);
                        }
                    }

                    if (mMultiChoiceModeListenerWrapper != null) {
                        // The cell must hold a view as child 0, whose id goes to the listener.
                        mMultiChoiceModeListenerWrapper.onItemCheckedStateChanged(this, row, column, cell.getChildAt(0)
                                .getId(), value);
                    }
                }
            }
        }

        return this;
    }

    /**
     * Select a certain position by building the grid from it.
     *
     * @param position The item position you seek.
     * @return This grid view.
     * @see Layout
     */
    public GridView setSelection(int position) {
        mGrid.build(position);
        return this;
    }

    /**
     * Traverse over the whole set of {@link GridView$Cell} that are known to the
     * contents view of the grid. You should not modify any data.
     *
     * @param runner The {@link GridView$CellRunner}.
     * @param <T> The eventual return type of the GridView$CellRunner.
     * @return The return value, can be null.
     */
    public <T> T forEachCell(GridView$CellRunner<T> runner) {
        return mGrid.forEachCell(runner, 0, mGrid.getLayout() == Layout.HORIZONTAL ? 1 : 0);
    }

    /**
     * Traverse the {@link GridView$Cell}s within the contents view of the grid.
     * You should not modify any data.
     *
     * @param runner The {@link GridView$CellRunner}.
     * @param indexOffset The offset in index values of Cells.
     * @param direction The start direction of the iterator.
     * @param <T> The eventual return type of the GridView$CellRunner.
     * @return The return value, can be null.
     */
    public <T> T forEachCell(GridView$CellRunner<T> runner, int indexOffset, int direction) {
        return mGrid.forEachCell(runner, indexOffset, direction);
    }

    @Override
    public boolean performLongClick() {
        // With no pending cell this passes null and takes the no-cell branch.
        return performLongClick(mLongClickListener.mCell);
    }

    /**
     * This performs the long click with a given cell! This will call
     * onItemLongClick() if a callback was assigned.
     *
     * @param cell the GridView$Cell that is long clicked.
     * @see #setOnItemLongClickListener(OnItemLongClickListener)
     */
    public boolean performLongClick(GridView$Cell cell) {
        // The base long click runs first, and its result is what this method returns whatever the
        // grid does below.
        boolean handled = super.performLongClick();

        // Only a grid set to CHOICE_MODE_MULTIPLE enters selection mode, and it stays there after
        // this call.
        if (mChoiceMode == GridView.CHOICE_MODE_MULTIPLE) {
            mCurrentChoiceMode = GridView.CHOICE_MODE_MULTIPLE;
            mMultiChoiceModeListenerWrapper.setActions(mActions);
        }

        if (cell != null) {
            int row = cell.getRow();
            int column = cell.getColumn();

            /**
             * We are in selection mode.
             */
            if (mCurrentChoiceMode == GridView.CHOICE_MODE_MULTIPLE) {
                // Create and display the selection overlay view
                boolean itemWasChecked = isItemChecked(row, column);

                // The overlay follows the state read before the toggle below, so overlay and
                // checked state flip together.
                if (!itemWasChecked) {
                    measureAndAddSelectionOverlayToCell(cell);
                } else {
                    View selectedOverlay = cell.findViewById(R.id.ux_gridview_selection_overlay);
                    if (selectedOverlay != null) {
                        cell.removeView(selectedOverlay);
                    }
                }

                setItemChecked(row, column, !itemWasChecked);

                if (mActions != null) {
                    mActions.setMode(R.id.ux_actions_mode_edit, this);
                }
            }

            /**
             * Call the user set callback back.
             */
            if (getOnItemLongClickListener() != null && cell.getChildAt(0) != null) {
                // GridView$Focus moves to the cell before the callback, so the listener sees it as the
                // focused cell.
                moveFocusView(cell);
                getOnItemLongClickListener().onItemLongClick(this, cell.getChildAt(0), row, column,
                        cell.getChildAt(0).getId());
            }
        } else {
            /**
             * If a long-click had happened in selection mode but not
             * on an item, reset the selected items.
             */
            if (mCurrentChoiceMode == GridView.CHOICE_MODE_MULTIPLE && mCheckedItemCount > 0) {
                // A long click outside any cell in selection mode clears every visible cell, and
                // only when the grid has cells.
                if (mGrid.getFirstCell() != null) {
                    forEachCell(new GridView$2(this));
                }
            }
        }

        return handled;
    }

    public void performItemClick() {
        // mFocussedPosition is -1 until endFocus sets it. A position without a cell, or a cell
        // without a view, does nothing.
        GridView$Cell cell = mGrid.getCellAt(mFocussedPosition);
        if (cell == null || cell.getChildCount() == 0) {
            return;
        }

        int row = cell.getRow();
        int column = cell.getColumn();

        if (mCurrentChoiceMode == CHOICE_MODE_MULTIPLE) {
            // Captured before the toggle. It decides whether the overlay fades out or is added.
            final boolean valueBefore = isItemChecked(row, column);
            setItemChecked(row, column, !isItemChecked(row, column));

            if (valueBefore) {
                final View selector = cell.findViewById(R.id.ux_gridview_selection_overlay);
                if (selector != null) {
                    AnimatorSet anim = new AnimatorSet();
                    // Fades to alpha 0 over 100 ms. GridView$3 gets the end of the animation.
                    anim.play(ObjectAnimator.ofFloat(selector, "alpha", 0.0f));
                    anim.addListener(new GridView$3(this, selector));
                    anim.setDuration(100);
                    anim.start();
                }
            } else {
                measureAndAddSelectionOverlayToCell(cell);
            }
        }

        if (getOnItemClickListener() != null) {
            getOnItemClickListener().onItemClick(this, cell.getChildAt(0), row, column, cell.getChildAt(0).getId());
        }
    }

    /**
     * Smoothly scroll the grid by the given offset.
     *
     * @param scrollYDelta The offset.
     */
    public void smoothScrollByOffset(int scrollYDelta) {
        mGrid.smoothScrollByOffset(scrollYDelta);
    }

    public void snapToNearestCell() {
        GridView$Cell screenCell = mGrid.getFirstCell();
        if (screenCell != null) {
            int scrollDelta;

            /*
             * Snap by the size of a cell in the scroll direction.
             */
            if (getAllowScrollX()) {
                // Example: a first cell 200 wide with padding 5 left and 5 right snaps in steps of
                // 210.
                scrollDelta = screenCell.getMeasuredWidth() + getCellPaddingRightLeft();
            } else {
                scrollDelta = screenCell.getMeasuredHeight() + getCellPaddingTopBottom();
            }
            snapToOffset(scrollDelta);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void clearFocus() {
        super.clearFocus();

        /*
         * Check for grid snap first and adjust our position.
         */
        if (!isScrolling() && mSnapScrollToNearestCell) {
            snapToNearestCell();
        }

        /*
         * Hide the focus view.
         */
        if (mFocusView != null) {
            // Hidden, not removed; beginFocus shows it again.
            mFocusView.setVisibility(View.GONE);
            if (null != mFocussedCell) {
                mFocusView.onFocusEnd(mFocussedCell);
            }
        }

        if (mFocussedCell != null) {
            mFocussedCell.clearFocus();
            mFocussedCell = null;
        }

        // Drops any pending long click, so it cannot fire after focus is gone.
        mLongClickListener.setCell(null);
        removeCallbacks(mLongClickListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        if (getAllowScrollX() || getAllowScrollY()) {
            intercept = super.onInterceptTouchEvent(event);
        } else {

            /*
             * Without scrolling we never intercept, but a move beyond the
             * scroll tolerance cancels a pending long click.
             */
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    mTouchPoint = new PointF(event.getX(), event.getY());
                    break;

                case MotionEvent.ACTION_MOVE:
                    // mTouchPoint starts at Float.MAX_VALUE, so a move with no down before it
                    // always exceeds the tolerance and cancels the pending long click.
                    if (Math.abs(mTouchPoint.x - event.getX()) > getScrollToleranceX()
                            || Math.abs(mTouchPoint.y - event.getY()) > getScrollToleranceY()) {
                        mLongClickListener.setCell(null);
                        removeCallbacks(mLongClickListener);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                default:
                    // Do nothing:
                    break;
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The focused cell also gets each event, after the base class has handled it.
        boolean handled = super.onTouchEvent(event);
        if (null != mFocussedCell) {
            mFocussedCell.onTouchEvent(event);
        }

        return handled;
    }

    /**
     * Returns the index of the given cell in the grid.
     *
     * @param view The view to find the index for.
     * @return The index of the {@link GridView$Cell}, as given by the underlying grid.
     */
    protected int getIndex(GridView$Cell view) {
        return mGrid.getIndex(view);
    }

    /**
     * Snaps the view to the nearest cell, unless the grid is still being
     * scrolled by touch.
     */
    @Override
    protected void snap() {
        super.snap();

        /*
         * Check for grid snap first and adjust our position.
         */
        if (getScrollState() != 3) {
            if (mSnapScrollToNearestCell) {
                snapToNearestCell();
            }
        }
    }

    /**
     * Measure the whole sets of cells.
     * <p>
     * Things get tough when using non-uniform size cells, but it is absolutely
     * required for a situation where you want to fit your contents in a grid.
     *
     * @param widthMeasureSpec The horizontal space requirements as imposed by
     *            the parent. The requirements are encoded with View.MeasureSpec.
     * @param heightMeasureSpec The vertical space requirements as imposed by
     *            the parent. The requirements are encoded with
     *            View.MeasureSpec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mMeasured) {
            mMeasured = true;
        }

        if (mUniform) {
            this.onMeasureUniform(widthMeasureSpec, heightMeasureSpec);
        } else {
            this.onMeasureNonUniform(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Measure the grid for uniform sized cells.
     *
     * @param widthMeasureSpec The horizontal space requirements as imposed by
     *            the parent. The requirements are encoded with View.MeasureSpec.
     * @param heightMeasureSpec The vertical space requirements as imposed by
     *            the parent. The requirements are encoded with
     *            View.MeasureSpec.
     */
    private void onMeasureUniform(int widthMeasureSpec, int heightMeasureSpec) {

        /*
         * Find out how big this GridView wants to get. If we are wrapping
         * around our content we need to know how much room to really make
         * ourselves. For uniform sized sets of cells
         */
        int widthSize = widthMeasureSpec;
        int heightSize = heightMeasureSpec;
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Requires layout params to be set on this view.
        switch (params.height) {

        /*
         * Here we need to calculate the height of the cells.
         */
            case LayoutParams.WRAP_CONTENT:
                // Example: 3 rows of height 100 with padding 5 top and 5 bottom give 3 * 110 - 10
                // = 320.
                heightSize = getNumberOfRows() * (getCellSize().height + getCellPaddingTopBottom())
                        - getCellPaddingTopBottom();
                break;
            default:
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }

        /*
         * Here we need to calculate the width of the cells.
         */
        switch (params.width) {
            case LayoutParams.WRAP_CONTENT:
                widthSize = getNumberOfColumns() * (getCellSize().width + getCellPaddingRightLeft())
                        - getCellPaddingRightLeft();
                break;
            case LayoutParams.MATCH_PARENT:
            default:
                widthSize = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }

        setMeasuredDimension(widthSize, heightSize);

        /*
         * Check for horizontal or vertical scrolling allowance, the measured
         * size then becomes the size of all cells.
         */
        if (getLayout() == Layout.HORIZONTAL && getHeight() > 0 && getNumberOfColumns() > 0) {
            // Only checked once the view has a size, so until the first layout the scroll
            // allowance keeps its old value. The inset padding counts toward the total.
            widthSize = getNumberOfColumns() * (getRealCellWidth() + getCellPaddingRightLeft()) - getCellPaddingRightLeft() + getInsetPadding().right + getInsetPadding().left;
            // An exact fit still allows scrolling here, while scrollCheck turns it off on an exact
            // fit.
            if (widthSize < getWidth()) {
                setAllowScrollX(false);
            } else {
                setAllowScrollX(true);
            }
        } else if (getWidth() > 0 && getNumberOfRows() > 0) {
            heightSize = getNumberOfRows()
                    * (getRealCellHeight() + getCellPaddingTopBottom()) - getCellPaddingTopBottom() + getInsetPadding().top + getInsetPadding().bottom;

            if (heightSize < getHeight()) {
                setAllowScrollY(false);
            } else {
                setAllowScrollY(true);
            }
        }

        // These hold pixel sizes, not encoded MeasureSpecs. layoutCell passes them back into
        // onMeasure, where a plain size carries no mode bits and so reads as UNSPECIFIED with that
        // size.
        mMeasuredHeightSpec = heightSize;
        mMeasuredWidthSpec = widthSize;
    }

    /**
     * Measure the grid for non-uniform sized cells.
     *
     * @param widthMeasureSpec The horizontal space requirements as imposed by
     *            the parent. The requirements are encoded with View.MeasureSpec.
     * @param heightMeasureSpec The vertical space requirements as imposed by
     *            the parent. The requirements are encoded with
     *            View.MeasureSpec.
     */
    private void onMeasureNonUniform(int widthMeasureSpec, int heightMeasureSpec) {

        /*
         * Find out how big this GridView wants to get. If we are wrapping
         * around our content we need to know how much room to really make
         * ourselves. For non uniform sized sets we increase with the
         * contentSize.
         */
        int widthSize = widthMeasureSpec;
        int heightSize = heightMeasureSpec;
        ViewGroup.LayoutParams params = this.getLayoutParams();
        switch (params.height) {

        /*
         * Here we need to calculate the height of the cells.
         */
            case LayoutParams.WRAP_CONTENT:
                heightSize = getNumberOfRows() * (getContentSize().height + getCellPaddingTopBottom())
                        - getCellPaddingTopBottom();
                break;
            default:
                break;
        }

        /*
         * Here we need to calculate the width of the cells.
         */
        switch (params.width) {
            case LayoutParams.WRAP_CONTENT:
                widthSize = getNumberOfColumns() * (getContentSize().width + getCellPaddingRightLeft())
                        - getCellPaddingRightLeft();
                break;
            default:
                break;
        }
        setMeasuredDimension(widthSize, heightSize);

        /*
         * Check for horizontal and vertical scrolling allowance.
         */
        Point needed = scrollCheck();
        // scrollCheck fills only the axis of the layout and leaves -1 on the other, which then
        // falls back to the measured size.
        mMeasuredHeightSpec = (needed.y >= 0) ? needed.y : heightSize;
        mMeasuredWidthSpec = (needed.x >= 0) ? needed.x : widthSize;
    }

    /**
     * Builds the initial cells once an adapter is assigned and the content
     * view is still empty.
     */
    public void doLayout() {
        // Builds only into an empty content view, so it does nothing on later layout passes once
        // cells exist. setAdapter empties the content view, so the next layout rebuilds from
        // position 0.
        if (mAdapter != null && getContentView().getChildCount() == 0) {
            // isBuilding() reports true only during this build call.
            mBuilding = true;

            mGrid.build(0);

            mBuilding = false;

            if (mGrid.getFirstCell() != null) {
                if (mSnapScrollToNearestCell) {
                    // With snapping, one scroll page is one cell plus the padding between cells.
                    setScrollPageHeight(getRealCellHeight() + getCellPaddingTopBottom());
                    setScrollPageWidth(getRealCellWidth() + getCellPaddingRightLeft());
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Builds the cells after the base layout has given this view its size.
        doLayout();
    }

    /**
     * GridView$Focus is dropped before the cells move, so the focus view and any pending long click do not
     * stay on a cell that scrolls away. Listeners are told after the grid has updated its visible
     * cells.
     */
    @Override
    protected void doScrollX(int deltaOffsetX) {
        /*
         * The grid fills in the cells the scroll brings into view.
         */
        clearFocus();
        this.mGrid.onScrollX(deltaOffsetX);

        /*
         * Send event to listeners.
         */
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, getFirstVisiblePosition(),
                    getTotalVisibleItemCount(), getTotalItemCount());
        }
    }

    @Override
    protected void doScrollY(int deltaOffsetY) {
        /*
         * The grid fills in the cells the scroll brings into view.
         */
        clearFocus();
        this.mGrid.onScrollY(deltaOffsetY);

        /*
         * Send event to listeners.
         */
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, getFirstVisiblePosition(),
                    getTotalVisibleItemCount(), getTotalItemCount());
        }
    }

    /**
     * Check whether scrolling is possible. Possible depends on how the GridView
     * is laid out, set the allowance as well for possible scrolling.
     *
     * @return The total width (x) or height (y) needed, -1 where not checked.
     */
    private Point scrollCheck() {
        // -1 marks an axis that was not checked. At most one axis is checked per call, and none
        // before the view has a size and the adapter has rows or columns.
        Point needed = new Point(-1, -1);

        int total;

        /*
         * Check for horizontal and vertical scrolling allowance.
         */
        if (getLayout() == Layout.HORIZONTAL && getContentSize().width > 0 && getHeight() > 0
                && getNumberOfColumns() > 0) {
            // Example: content 1000 wide with insets 20 and 20 needs 1040, so in a view 1080 wide
            // scrolling is turned off.
            total = getContentSize().width + getInsetPadding().left + getInsetPadding().right;

            if (total <= getWidth()) {
                setAllowScrollX(false);
            } else {
                setAllowScrollX(true);
            }
            needed.x = total;
        } else if (getWidth() > 0 && getContentSize().height > 0 && getNumberOfRows() > 0) {
            total = getContentSize().height + getInsetPadding().top + getInsetPadding().bottom;

            if (total <= getHeight()) {
                setAllowScrollY(false);
            } else {
                setAllowScrollY(true);
            }
            needed.y = total;
        }

        return needed;
    }

    /**
     * Centres the focus view, grown by its padding, on the cell, in view coordinates. Example:
     * cell left 400, scroll offset 150, padding 10 give actualX = -150 + 400 - 5 = 245. If the
     * focus view is as wide as the cell plus padding, offsetX is 245.
     */
    private void moveFocusView(GridView$Cell cell) {
        if (null != mFocusView && null != cell) {
            int padding = mFocusView.getPadding();
            int actualWidth = cell.getWidth() + padding;
            int actualHeight = cell.getHeight() + padding;
            int actualX = -getScrollOffsetX() + cell.getLeft() - padding / 2;
            int actualY = -getScrollOffsetY() + cell.getTop() - padding / 2;
            // Sized from the cell's focus size plus the focus padding, not from its layout size.
            mFocusView.measure(MeasureSpec.EXACTLY | (cell.getFocusWidth() + padding),
                    MeasureSpec.EXACTLY | (cell.getFocusHeight() + padding));
            mFocusView.layout(0, 0, mFocusView.getMeasuredWidth(), mFocusView.getMeasuredHeight());

            int offsetX = (actualWidth - mFocusView.getMeasuredWidth()) /2 + actualX;
            int offsetY = (actualHeight - mFocusView.getMeasuredHeight()) / 2 + actualY;

            final AnimatorSet animSet = new AnimatorSet();
            AnimatorSet.Builder builder = animSet.play(ObjectAnimator.ofFloat(mFocusView, "translationX", offsetX));
            builder.with(ObjectAnimator.ofFloat(mFocusView, "translationY", offsetY));
            // Snap focus moves it in 0 ms, otherwise over 300 ms. mFocussedCell is set below even
            // when the cell is null or there is no focus view.
            animSet.setDuration(mSnapFocus ? 0 : 300);
            animSet.start();
        }

        /*
         * Assign as focussed cell.
         */
        mFocussedCell = cell;
    }

    /**
     * Sets the translation without measuring or animating. It relies on the size measured by an
     * earlier moveFocusView.
     */
    private void moveFocusViewImmediately(GridView$Cell cell) {
        if (null != mFocusView && null != cell) {
            int padding = mFocusView.getPadding();
            int actualWidth = cell.getWidth() + padding;
            int actualHeight = cell.getHeight() + padding;
            int actualX = -getScrollOffsetX() + cell.getLeft() - padding / 2;
            int actualY = -getScrollOffsetY() + cell.getTop() - padding / 2;

            int offsetX = (actualWidth - mFocusView.getMeasuredWidth()) /2 + actualX;
            int offsetY = (actualHeight - mFocusView.getMeasuredHeight()) / 2 + actualY;

            ViewHelper.setTranslationX(mFocusView, offsetX);
            ViewHelper.setTranslationY(mFocusView, offsetY);
        }
    }

    protected int getRealCellHeight() {
        // A WRAP_CONTENT height resolves to 0 here, because measuredCellHeight also returns 0 for
        // it. Once layoutCell has stored the first cell's height, that value is returned.
        return (getCellSize().height == LayoutParams.WRAP_CONTENT)
                ? measuredCellHeight(1, getCellPaddingTopBottom())
                : getCellSize().height;
    }

    protected int getRealCellWidth() {
        return (getCellSize().width == LayoutParams.WRAP_CONTENT)
                ? measuredCellWidth(1, getCellPaddingRightLeft())
                : getCellSize().width;
    }

    /**
     * Height across rowSpan rows, counting the padding between them but not after the last.
     * Example: height 100, padding 10, span 2 give 110 * 2 - 10 = 210. 0 means the size is not
     * known yet, and layoutCell then leaves the axis unspecified.
     */
    protected int measuredCellHeight(int rowSpan, int padding) {
        return (getCellSize().height == LayoutParams.WRAP_CONTENT)
                ? 0
                : (getCellSize().height + padding) * rowSpan - padding;
    }

    protected int measuredCellWidth(int columnSpan, int padding) {
        return (getCellSize().width == LayoutParams.WRAP_CONTENT)
                ? 0
                :(getCellSize().width + padding) * columnSpan - padding;
    }

    /**
     * This call layouts a single cell.
     *
     * @param cell The cell to layout.
     * @param index The index in the cell pool.
     * @param position The position of the cell.
     * @param edgeX The minimum X to fit the cell.
     * @param edgeY The minimum Y to fit the cell.
     * @param padding The padding between cells, used to measure spanning cells.
     * @return Always true.
     */
    @SuppressLint("WrongCall")
    protected boolean layoutCell(GridView$Cell cell, int index, int position, int edgeX, int edgeY, int padding) {
        int parentMeasureSpecWidth =0;
        int parentMeasureSpecHeight =0;
        int rowSpan = cell.getRowSpan();
        int uniformWidth = measuredCellWidth(cell.getColumnSpan(), padding);
        int uniformHeight = measuredCellHeight(rowSpan, padding);

        if(uniformWidth!=0){
            // OR-ing EXACTLY onto a pixel size gives a valid spec because pixel sizes stay below
            // the mode bits. An axis left at 0 is UNSPECIFIED with size 0, so on a WRAP_CONTENT
            // axis the view picks its own size.
            parentMeasureSpecWidth |= MeasureSpec.EXACTLY | uniformWidth;
        }

        if(uniformHeight!=0){
            parentMeasureSpecHeight |= MeasureSpec.EXACTLY | uniformHeight;
        }
        final LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cell.setLayoutParams(layoutParams);

        View view = getView(cell);

        /**
         * The adapter may not return a view.
         */
        if (view != null) {
            // Index 0 keeps the content as child 0. recycle(), the click and check callbacks all
            // read cell.getChildAt(0), and an overlay added later stacks above it.
            cell.addView(view, 0);
            view.measure(parentMeasureSpecWidth, parentMeasureSpecHeight);
            view.layout(0, 0, view.getMeasuredWidth() + edgeX, view.getMeasuredHeight() + edgeY);
        }

        /**
         * add a selection overlay in case this items it was previously selected
         */
        if(mCurrentChoiceMode == CHOICE_MODE_MULTIPLE){
            SparseBooleanArray selectedPos = getCheckedItemPositions();
            for(int i=0; i<selectedPos.size(); i++){
                // A cell that comes back into view gets its overlay again when its position is
                // still checked. measureAndAddSelectionOverlayToCell skips cells that already have
                // one.
                if(rowColumnToPosition(cell.getRow(), cell.getColumn()) == selectedPos.keyAt(i) && selectedPos.valueAt(i)){
                    measureAndAddSelectionOverlayToCell(cell);
                }
            }
        }
        cell.measure(parentMeasureSpecWidth, parentMeasureSpecHeight);

        if (mUniform || !this.mGrid.fixLayout(cell)) {
            /**
             * When the cellSize has any wrap_content value, take the size of
             * this cell as cell size and layout the contentView accordingly.
             */
            if (uniformWidth == 0 || uniformHeight == 0) {
                if (uniformWidth == 0) {
                    getCellSize().width = cell.getMeasuredWidth();
                }
                if (uniformHeight == 0) {
                    getCellSize().height = cell.getMeasuredHeight();
                }
                // The content view and scroll allowance are recomputed at once, so cells laid out
                // after this one already see the resolved size.
                layoutContent();
                onMeasure(mMeasuredWidthSpec, mMeasuredHeightSpec);
            }
        }

        /**
         * Layout the cell on the correct location
         */
        cell.layout(edgeX, edgeY, cell.getMeasuredWidth() + edgeX, cell.getMeasuredHeight() + edgeY);
        getContentView().addView(cell);

        return true;
    }

    @Override
    public void setContentSize(Size size) {
        super.setContentSize(size);

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(size.width, size.height);
        getContentView().setLayoutParams(layoutParams);

        getContentView().measure(MeasureSpec.EXACTLY | size.width, MeasureSpec.EXACTLY | size.height);
        // The bounds include the inset padding, while the measured size does not.
        getContentView().layout(0, 0, size.width + getInsetPadding().left + getInsetPadding().right,
                size.height + getInsetPadding().top + getInsetPadding().bottom);

        // Updates the scroll allowance for the new size.
        scrollCheck();

        invalidate();
        requestLayout();
    }

    /**
     * Resizes the contentView according to the cell size, the number of rows
     * and columns and the given LayoutParams.
     */
    protected void layoutContent() {
        int widthSize = -1;
        int heightSize = -1;
        Size contentSize = getContentSize();
        int cellWidth = getCellSize().width;
        int cellHeight = getCellSize().height;

        // MATCH_PARENT (-1) is tested before WRAP_CONTENT (-2) and written back, so from here on
        // the cell size holds the current view size in pixels.
        if (cellWidth == LayoutParams.MATCH_PARENT) {
            cellWidth = getWidth();
            getCellSize().width = cellWidth;
        }

        if (cellHeight == LayoutParams.MATCH_PARENT) {
            cellHeight = getHeight();
            getCellSize().height = cellHeight;
        }

        if (cellWidth == LayoutParams.WRAP_CONTENT) {
            // A WRAP_CONTENT cell axis has no size yet, so the content follows the view size.
            // widthSize stays -1, which FrameLayout.LayoutParams reads as MATCH_PARENT.
            contentSize.width = getWidth();
        } else {
            // Example: 4 columns of width 200 with cell padding 5 left and 5 right give 4 * 210 -
            // 10 = 830, with no padding after the last column.
            widthSize = contentSize.width = getNumberOfColumns() * (cellWidth + getCellPaddingRightLeft())
                    - getCellPaddingRightLeft();
        }

        if (cellHeight == LayoutParams.WRAP_CONTENT) {
            contentSize.height = getHeight();
        } else {
            heightSize = contentSize.height = getNumberOfRows() * (cellHeight + getCellPaddingTopBottom())
                    - getCellPaddingTopBottom();
        }

        /*
         * The inset padding is not part of these sizes, it is added at
         * layout time.
         */
        int measuredWidthSpec;
        int measuredHeightSpec;

        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Along the flow of the layout the content size is used. Across it the view's own size is
        // used, or the sum of the cells for WRAP_CONTENT.
        if (getLayout() == Layout.HORIZONTAL) {
            measuredWidthSpec = contentSize.width;

            switch (params.height) {
                case LayoutParams.WRAP_CONTENT:
                    measuredHeightSpec = getNumberOfRows() * (getCellSize().height + getCellPaddingTopBottom())
                            - getCellPaddingTopBottom();

                    break;
                case LayoutParams.MATCH_PARENT:
                default:
                    measuredHeightSpec = getHeight();
                    break;
            }
        } else {
            measuredHeightSpec = contentSize.height;

            switch (params.width) {
                case LayoutParams.WRAP_CONTENT:
                    measuredWidthSpec = getNumberOfColumns() * (getCellSize().width + getCellPaddingRightLeft())
                            - getCellPaddingRightLeft();
                    break;
                case LayoutParams.MATCH_PARENT:
                default:
                    measuredWidthSpec = getWidth();
                    break;
            }
        }

        // The base setter is called directly so the override in this class does not measure, lay
        // out and run scrollCheck on top of the steps below.
        super.setContentSize(contentSize);

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthSize, heightSize);
        getContentView().setLayoutParams(layoutParams);

        getContentView().measure(MeasureSpec.EXACTLY | measuredWidthSpec, MeasureSpec.EXACTLY | measuredHeightSpec);
        // The layout bounds add the inset padding, while the measured size and contentSize leave
        // it out.
        getContentView().layout(0, 0,
                getContentSize().width + getInsetPadding().left + getInsetPadding().right,
                getContentSize().height + getInsetPadding().top + getInsetPadding().bottom);
        invalidate();
        requestLayout();
    }

    /**
     * Get the view for a cell from the adapter, handing it a recycled view if
     * there is one.
     *
     * @param cell The cell for which to get the view. The adapter must set all
     *            the content of a recycled view.
     * @return The view to fill.
     */
    protected View getView(GridView$Cell cell) {
        // Takes the most recently recycled view, or null when the bin is empty. The adapter must
        // reset all of its content.
        View view = mRecycleBin.size() > 0 ? mRecycleBin.remove(mRecycleBin.size() - 1) : null;
        return getAdapter().getView(cell.getRow(), cell.getColumn(), view, cell);
    }

    final void recycle(GridView$Cell cell) {
        /*
         * Keep the overlay and the cell view for reuse.
         */
        ViewGroup overlay = (ViewGroup) cell.findViewById(R.id.ux_gridview_selection_overlay);
        // Only the overlay's first child goes to mOverlayBin, for reuse by
        // measureAndAddSelectionOverlayToCell.
        if (overlay != null) {
            if (overlay.getChildCount() > 0) {
                mOverlayBin.add(overlay.getChildAt(0));
                overlay.removeViewAt(0);
            }
        }
        // Child 0 is the content view added by layoutCell. The listener sees it after it is in the
        // bin.
        mRecycleBin.add(cell.getChildAt(0));
        if (mRecyclerListener != null) {
            mRecyclerListener.onMovedToScrapHeap(cell.getChildAt(0));
        }
    }

    /**
     * Called when a touch starts on a cell. Only one long click may be pending, so the old one is
     * dropped before the new one is posted. The timestamp uses the same AnimationUtils clock that
     * endFocus compares against.
     */
    final void beginFocus(GridView$Cell cell) {
        /*
         * Cancel any pending long click.
         */
        mLongClickListener.setCell(null);
        removeCallbacks(mLongClickListener);

        /*
         * Remember when the touch began, to tell a click from a long click.
         */
        mTouchDownDuration = AnimationUtils.currentAnimationTimeMillis();

        mLongClickListener.setCell(cell);

        /**
         * Use the postDelayed event to get custom long-press detection. This will then call performLongClick.
         */
        postDelayed(mLongClickListener, mLongPressDuration);

        // The focus view is moved and told of the focus only when one is set. mFocussedCell is
        // assigned in both cases.
        if (getFocusView() != null) {
            mFocusView.setVisibility(View.VISIBLE);
            moveFocusView(cell);
            getFocusView().onFocusBegin(cell);
        }

        mFocussedCell = cell;
    }

    final void endFocus(GridView$Cell cell, final boolean doKill) {
        mLongClickListener.setCell(null);
        removeCallbacks(mLongClickListener);

        // Read and reset, so a second endFocus for the same touch cannot count as a click.
        final long displayTime = mTouchDownDuration;
        mTouchDownDuration = 0;

        if (getFocusView() != null) {
            getFocusView().onFocusEnd(cell);
        }

        if (doKill && cell != null) {
            mFocussedIndex = cell.getIndex();
            // performItemClick looks this value up through mGrid.getCellAt as a position.
            mFocussedPosition = mFocussedIndex;
        }

        /*
         * A release before the long press duration is a click.
         */
        if (doKill && AnimationUtils.currentAnimationTimeMillis() - displayTime < mLongPressDuration) {
            performItemClick();
        }
    }

    /**
     * Add a selection overlay view from the adapter to the given cell, sized
     * to cover the span of the cell.
     *
     * @param cell The cell to add a selection overlay view onto.
     */
    final void measureAndAddSelectionOverlayToCell(GridView$Cell cell) {
        // At most one overlay per cell.
        if (cell.findViewById(R.id.ux_gridview_selection_overlay) == null) {
            /**
             * Create and display the selection overlay view inside the given GridView$Cell
             */
            View selectionOverlay = mOverlayBin.size() > 0 ? mOverlayBin.remove(mOverlayBin.size() - 1) : null;

            selectionOverlay = getAdapter().getWrappedSelectionOverlayView(cell.getRow(), cell.getColumn(), selectionOverlay, cell);

            // Covers the span including the padding between spanned cells. Width 200, span 2,
            // padding 5 and 5 give 400 + 10 = 410.
            int cellW = getCellWidth() * cell.getColumnSpan() + getCellPaddingRightLeft() * (cell.getColumnSpan() - 1);
            int cellH = getCellHeight() * cell.getRowSpan() + getCellPaddingTopBottom() * (cell.getRowSpan() - 1);

            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(cellW, cellH);
            selectionOverlay.setLayoutParams(params);

            selectionOverlay.measure(MeasureSpec.EXACTLY | cellW, MeasureSpec.EXACTLY | cellH);

            selectionOverlay.layout(0, 0, selectionOverlay.getMeasuredWidth(), selectionOverlay.getMeasuredHeight());

            cell.addView(selectionOverlay);

            // Invalidated so the new overlay is drawn.
            getContentView().invalidate();
        }
    }

    private void init(AttributeSet attrs) {

        // The programmatic constructors pass null attributes and set padding, cell size and grid
        // before calling init. mGrid is created here only when attrs are given.
        TypedArray attributes = this.getContext().obtainStyledAttributes(attrs, R.styleable.GridView);

        if (attrs != null) {

            // GridView$Cell padding for all sides, or per side when not set.
            mCellPadding = new Padding((int) attributes.getDimension(21, 0));
            // Per-side values are read only when the all-sides value left top at 0.
            if (mCellPadding.top == 0) {
                mCellPadding.top = (int) attributes.getDimension(25, 0);
                mCellPadding.right = (int) attributes.getDimension(24, 0);
                mCellPadding.bottom = (int) attributes.getDimension(22, 0);
                mCellPadding.left = (int) attributes.getDimension(23, 0);
            }

            // GridView$Cell width and height.
            mCellSize = new Size(
                    attributes.getLayoutDimension(20, LayoutParams.WRAP_CONTENT),
                    attributes.getLayoutDimension(19, LayoutParams.WRAP_CONTENT));

            // VGrid when vertical scrolling is allowed, HGrid otherwise.
            if (getAllowScrollY()) {
                mGrid = new VGrid(this, this);
            } else {
                mGrid = new HGrid(this, this);
            }

        }

        try {
            // An ArrayIndexOutOfBoundsException from the scrollbar setup is swallowed, and printed
            // and logged only in debug builds.
            initializeScrollbars(attributes);
        } catch (ArrayIndexOutOfBoundsException e) {
            if (SLog.DEBUG) {
                e.printStackTrace();
            }
            if (SLog.DEBUG) {
                SLog.w(TAG, e.getMessage());
            }
        }

        attributes.recycle();

        // Created last. cancelLongPress, clearFocus, beginFocus and endFocus all dereference it,
        // so it must exist before any touch.
        mLongClickListener = new LongClickListener(this);
    }

}

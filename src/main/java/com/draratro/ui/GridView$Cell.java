/*
 * Grid cell container that stores its row, column, spans and last touch point, and turns touch
 * events into focus calls on its grid. A down event starts focus and records the touch location.
 * An up event hit-tests the raw touch point, ends focus with that result and calls doTouchUp or
 * doTouchUpOutside. The doTouch methods are protected hooks that subclasses can override; here
 * each returns true.
 */
package com.draratro.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.draratro.ui.utils.UiUtils;

public class GridView$Cell extends FrameLayout {
    /**
     * Package-visible and never assigned in this class; getPosition returns it as it stands.
     */
    int mPosition;
    private int mColumn;
    /**
     * Spans default to 1, one grid slot in each direction.
     */
    private int mColumnSpan = 1;
    private final GridView mGridView;
    private int mRow;
    private int mRowSpan = 1;
    /**
     * Holds the location of the last down event relative to the cell, and is reset to (0, 0) after
     * each up event.
     */
    private PointF mTouchPoint = new PointF();

    public GridView$Cell(GridView gridView, int row, int column) {
        super(gridView.getContext());
        this.mColumn = column;
        this.mGridView = gridView;
        this.mRow = row;
    }

    protected boolean doTouchDown(MotionEvent motionEvent) {
        return true;
    }

    protected boolean doTouchUp(MotionEvent motionEvent) {
        return true;
    }

    protected boolean doTouchUpOutside(MotionEvent motionEvent) {
        return true;
    }

    public GridView getGridView() {
        return this.mGridView;
    }

    public int getColumn() {
        return this.mColumn;
    }

    /**
     * Package-private, so only classes in this package can change the column; it returns this so
     * calls can be chained.
     */
    final GridView$Cell setColumn(int column) {
        this.mColumn = column;
        return this;
    }

    public int getColumnSpan() {
        return this.mColumnSpan;
    }

    public GridView$Cell setColumnSpan(int columnSpan) {
        this.mColumnSpan = columnSpan;
        return this;
    }

    /**
     * The focus area defaults to the cell's laid-out size; subclasses can report a different one.
     */
    public int getFocusHeight() {
        return getHeight();
    }

    public int getFocusWidth() {
        return getWidth();
    }

    /**
     * Delegates to the grid, so the index follows the grid's current arrangement instead of a
     * stored field.
     */
    public int getIndex() {
        return this.mGridView.getIndex(this);
    }

    public int getPosition() {
        return this.mPosition;
    }

    public int getRow() {
        return this.mRow;
    }

    final GridView$Cell setRow(int row) {
        this.mRow = row;
        return this;
    }

    public int getRowSpan() {
        return this.mRowSpan;
    }

    public GridView$Cell setRowSpan(int rowSpan) {
        this.mRowSpan = rowSpan;
        return this;
    }

    public float getTouchX() {
        return this.mTouchPoint.x;
    }

    public float getTouchY() {
        return this.mTouchPoint.y;
    }

    private boolean onTouchDown(MotionEvent motionEvent) {
        this.mGridView.beginFocus(this);
        // Uses coordinates local to the cell, whereas the hit test on release uses raw screen
        // coordinates.
        this.mTouchPoint = new PointF(motionEvent.getX(), motionEvent.getY());
        return doTouchDown(motionEvent);
    }

    private boolean onTouchUp(MotionEvent motionEvent) {
        View inside = this;
        // Hit-tests the first child when there is one, so a release over cell area the child does
        // not cover counts as outside.
        if (getChildCount() > 0) {
            inside = getChildAt(0);
        }
        boolean hitTest = UiUtils.hitTest(inside, (int) motionEvent.getRawX(), (int) motionEvent.getRawY());
        // Focus ends before the hook runs, and the touch point is cleared only afterwards, so the
        // hooks can still read getTouchX and getTouchY.
        this.mGridView.endFocus(this, hitTest);
        boolean doTouchUp = hitTest ? doTouchUp(motionEvent) : doTouchUpOutside(motionEvent);
        this.mTouchPoint = new PointF();
        return doTouchUp;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        // Only down and up are handled. Every other action returns true with no effect, which
        // keeps the rest of the gesture coming to this cell.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                result = onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                result = onTouchUp(event);
                break;
        }

        return result;
    }
}

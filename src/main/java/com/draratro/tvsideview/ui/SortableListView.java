package com.draratro.tvsideview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView which listen touched item's motion and then notify the drag listener
 * to active some sorting action {@link #dragListener}.
 */
public class SortableListView extends ListView implements AdapterView.OnItemLongClickListener {

    public static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * If models can be reordered on this ListView
     */
    public boolean sortable = false;

    public boolean dragging = false;

    public float downX, downY;

    /** Listener which do the actual sorting action */
    public DragListener dragListener = new DefaultDragListener();

    public int dragBackgroundColor = Color.argb(128, 255, 255, 255);

    public Bitmap dragBitmap = null;
    public ImageView dragView = null;
    public WindowManager.LayoutParams dragLayoutParams = null;

    /**
     * -1 when nothing is dragged; otherwise holds whatever the listener last returned.
     */
    public int draggedPosition = -1;

    public SortableMode sortableMode = SortableMode.LONGCLICK;

    public enum SortableMode { TOUCH, LONGCLICK}

    /**
     * Pixel shifts applied per move event while auto-scrolling near an edge.
     */
    public static final int fastScrollStep = 25;

    public static final int slowScrollStep = 8;

    /** Optional attribute:gravity value */
    public int gravityValue;

    public SortableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListener();
    }

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public SortableListView(Context context) {
        super(context);
        initListener();
    }

    /**
     * @param backgroundColor
     *            Background of the dragged imageView
     * @see ImageView#setBackgroundColor(int)
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Overrides View's method: the list's own background is left unchanged; only the floating
        // drag image uses this color.
        dragBackgroundColor = backgroundColor;
    }

    private void initListener() {
        setOnItemLongClickListener(this);
    }
    public boolean getSortable() {
        return sortable;
    }

    /**
     * Drag listener to do sorting action
     * @param draged listener notified while dragging
     */
    public void setDragListener(DragListener draged) {
        this.dragListener = draged;
    }
    public void setSortableMode(SortableMode mode) {
        this.sortableMode = mode;
    }

    /**
     * Listener be notified for adapter updated
     * After drag stopped, this listener would be notified for moving position.
     *
     */
    public interface DragListener {
        /**
         * Request drag action for item on position
         * @param start prepared for drag
         * @return position after request drag
         */
        int onDragStart(int start);

        /**
         * Drag begun from begin, and go to current position
         * Notify that item on position begin will be moved(exchange) to current position
         * @param begin position the drag started from
         * @param current position currently under the finger
         * @return position after dragging
         */
        int onDragging(int begin, int current);

        /**
         * Drop action on end position
         * @param begin position the drag started from
         * @param end position the item was dropped on
         */
        public boolean onDrop(int begin, int end);
    }

    public static class DefaultDragListener implements DragListener {

        @Override
        public int onDragStart(int start) {
            return start;
        }

        @Override
        public int onDragging(int begin, int current) {
            return begin;
        }

        @Override
        public boolean onDrop(int begin, int end) {
            return begin != end && begin >=0 || end >=0 ;
        }

    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (sortableMode.equals(SortableMode.LONGCLICK)) {
            return startDrag(position - 1);
        } else {
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When not sortable the list behaves as a plain ListView.
        if (!sortable)
            return super.onTouchEvent(ev);

        // Compares the raw action, so multi-touch pointer actions match no case and go straight to
        // super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouch(ev);
                if (sortableMode.equals(SortableMode.TOUCH)) {
                    startDrag(getTouchPosition(ev));
                }
                break;
            case MotionEvent.ACTION_UP:
                // Consumes the up event only when an active drag actually ended.
                if (stopDrag(ev, true)) return true;
                break;
            case MotionEvent.ACTION_MOVE:
                recordTouch(ev);
                if (handleMove(ev)) return true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Cancel or outside ends the drag without notifying onDrop.
                if (stopDrag(ev, false)) return true;
                break;
        }
        return super.onTouchEvent(ev);
    }

    public final void recordTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
    }
    /**
     * Handle when user's finger moves on screen. Return true if the move
     * actually did something.
     */
    public final boolean handleMove(MotionEvent ev) {
        if (!dragging || dragView == null)
            return false;
        int mX = (int) ev.getX();
        int mY = (int) ev.getY();

        int totalHeight = getHeight();
        int halfHeight = totalHeight / 2;
        // Example: height 900 gives moveSpace 100 and upPadding 225; y below 100 scrolls by 25,
        // 100 to 224 by 8, the middle band not at all.
        int moveSpace = totalHeight / 9;
        int upPadding = totalHeight / 4;

        /*
         * After 500ms of touch, start slow scrolling near the top or bottom edge,
         * and fast scrolling within moveSpace of the edge.
         */
        int dragState;
        // For the first 500ms after the down event there is no auto-scroll.
        if (ev.getEventTime() - ev.getDownTime() < 500) {
            // 500ms
            dragState = 0;
        } else {
            if (mY < upPadding) {
                if (mY < moveSpace)
                    dragState = -fastScrollStep;
                else
                    dragState = -slowScrollStep;
            } else if (mY > (totalHeight - upPadding)) {
                if (mY > (totalHeight - moveSpace))
                    dragState = +fastScrollStep;
                else
                    dragState = +slowScrollStep;
            } else {
                dragState = 0;
            }
        }

        if (dragState != 0) {
            // fall back to the position just below the middle of the list
            int tempPosition = pointToPosition(mX, mY) - 1;
            if (tempPosition == INVALID_POSITION - 1) {
                tempPosition = pointToPosition(0, halfHeight
                        + this.getDividerHeight() + 64) - 1;
            }
            View v = getViewAt(tempPosition);
            if (v != null) {
                int top = v.getTop();
                // Pins the row under the finger dragState pixels away from the reference child's
                // top, scrolling the list one step per move event.
                setSelectionFromTop(pointToPosition(mX, mY), top
                        - dragState);
            }
        }

        dragView.setVisibility(dragView.getHeight() < 0 ? INVISIBLE : VISIBLE);
        updateDragPosition(mX, mY);

        // Must follow updateDragPosition so the new y reaches the window; dragView must still be
        // attached.
        getWindowManager().updateViewLayout(dragView, dragLayoutParams);
        if (dragListener != null) {
            // The listener receives and returns positions one below pointToPosition's; its return
            // becomes the new draggedPosition.
            draggedPosition = dragListener.onDragging(draggedPosition,
                    pointToPosition(mX, mY) - 1);
        }

        return true;
    }

    /**
     * Same update as handleMove without edge scrolling; startDrag uses it to place the image at
     * the last recorded touch.
     */
    public final boolean updateDragView(float x, float y) {
        if (!dragging || dragView == null)
            return false;

        int mX = (int) x;
        int mY = (int) y;

        dragView.setVisibility(dragView.getHeight() < 0 ? INVISIBLE : VISIBLE);
        updateDragPosition(mX, mY);

        getWindowManager().updateViewLayout(dragView, dragLayoutParams);
        if (dragListener != null) {
            draggedPosition = dragListener.onDragging(draggedPosition,
                    pointToPosition(mX, mY) - 1);
        }

        return true;
    }

    public void updateDragPosition(int mX, int mY)
    {
        // Only y follows the finger, 32px below it and offset by the list's top; x stays as set in
        // createDragLayoutParams.
        dragLayoutParams.y = getTop() + mY + 32 ;
    }

    public final View getViewAt(int pos) {
        // Adds back the one subtracted by getTouchPosition and handleMove, so both use the same
        // position scheme.
        return getChildAt(pos - getFirstVisiblePosition() + 1);
    }

    public final int getTouchPosition(MotionEvent mev) {
        return pointToPosition((int) mev.getX(), (int) mev.getY()) - 1;
    }

    public void createDragLayoutParams() {
        dragLayoutParams = new WindowManager.LayoutParams();
        // 0 means no gravity was set, so the default top-centre is used.
        if (gravityValue == 0) {
            dragLayoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        } else {
            dragLayoutParams.gravity = gravityValue;
        }
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCHABLE keeps touches going to the list rather than to the floating image.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;
        dragLayoutParams.x = getLeft();
        dragLayoutParams.y = getTop();
    }

    /**
     * @param gravityValue
     *            set optional attribute:gravity value
     */
    public void setSpecialGravityValue(int gravityValue) {
        this.gravityValue = gravityValue;
    }

    /**
     * Start drag operation for item on position
     *
     * @param position position of the item to drag
     * @return true if drag starts, false if can not drag on this position
     */
    public final boolean startDrag(int position) {
        if (!sortable) {
            return false;
        }
        // Stored before the range check, so a rejected negative position remains in
        // draggedPosition.
        draggedPosition = position;
        if (position < 0)
            return false;
        dragging = true;
        View itemView = getViewAt(position);

        Canvas canvas = new Canvas();

        WindowManager windowManager = getWindowManager();
        // Snapshot of the row at its current size; Bitmap.createBitmap throws if either size is
        // zero.
        dragBitmap = Bitmap.createBitmap(itemView.getWidth(), itemView
                .getHeight(), bitmapConfig);
        canvas.setBitmap(dragBitmap);
        itemView.draw(canvas);
        // Detaches any previous floating image so only one stays in the window.
        if (dragView != null) {
            windowManager.removeView(dragView);
        }
        if (dragLayoutParams == null) {
            createDragLayoutParams();
        }
        dragView = new ImageView(getContext());
        dragView.setBackgroundColor(dragBackgroundColor);
        dragView.setImageBitmap(dragBitmap);
        windowManager.addView(dragView, dragLayoutParams);
        if (dragListener != null)
            draggedPosition = dragListener.onDragStart(draggedPosition);

        // moving and show the view
        return updateDragView(downX, downY);
    }

    /**
     * Stop dragging. Return to normal list view.
     *
     * @param ev event that ended the drag
     * @param drop whether the drag listener is notified of the drop
     * @return true if stopDrag is successful, false if fail.
     */
    public final boolean stopDrag(MotionEvent ev, boolean drop) {
        if (!dragging)
            return false;
        // The drop target comes from the up event; onDrop runs before the floating image is
        // removed.
        if (drop && dragListener != null) {
            dragListener.onDrop(draggedPosition, getTouchPosition(ev));
        }
        // Cleared before the null check, so the drag ends even when false is returned.
        dragging = false;
        if (dragView == null)
            return false;
        WindowManager windowManager = getWindowManager();
        windowManager.removeView(dragView);
        dragView = null;
        dragBitmap = null;
        return true;
    }

    /**
     * @param sortable
     *            set to true if reorder is supported for this list
     */
    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public WindowManager getWindowManager() {
        // Views added, updated and removed here must all go through this same window manager.
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}

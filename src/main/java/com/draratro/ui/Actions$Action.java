/*
 * Wraps a single action view in the bar so that the wrapper, not the child, receives every touch.
 * On press it shows the focus highlight, and on release or cancel it clears it. A release inside
 * its bounds clicks the child and notifies the owning Actions. The same event is then forwarded to
 * the child, so the child keeps its own pressed and selected states. Touches are refused while the
 * bar is switching modes.
 */
package com.draratro.ui;

import android.view.MotionEvent;
import android.view.View;

import com.draratro.ui.utils.UiUtils;

public class Actions$Action extends TouchInterceptingLayout {

    private final Actions mActions;

    public Actions$Action(Actions actions) {
        super(actions.getContext());

        mActions = actions;
    }

    /**
     * The wrapped view is the only child that Actions$Mode.wrap adds to each wrapper, so it sits
     * at index 0.
     */
    public View getActionView() {
        return getChildAt(0);
    }

    /**
     * Fires selection listeners first and then item-click listeners, and passes both this wrapper
     * rather than the inner view.
     */
    protected void onSelected() {
        mActions.dispatchActionSelected(this);
        mActions.dispatchActionItemClick(this);
    }

    /**
     * Returning true routes every touch aimed at the child through onTouchEvent below, which
     * forwards it by hand.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;

        // While a mode transition runs, the event is neither consumed nor passed to the child.
        if (mActions == null || mActions.isTransitioning())
            result = false;
        else {
            View actionView = getActionView();

            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mActions.focus(this);
                actionView.setSelected(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                mActions.unfocus(this);
                actionView.setSelected(false);
                break;
            case MotionEvent.ACTION_UP:
                mActions.unfocus(this);
                actionView.setSelected(false);

                if (UiUtils.hitTest(this, (int) ev.getRawX(), (int) ev.getRawY())) {
                    // A pressed clickable view clicks itself on the forwarded up event.
                    if (!actionView.isClickable() || !actionView.isPressed())
                        actionView.performClick();
                    // Item-click listeners are reached only through onSelected, so a touch
                    // notifies them only while at least one selection listener is registered.
                    if (mActions.getOnActionSelectedListeners().size() > 0)
                        onSelected();
                }

                break;
            }

            // Every action type is forwarded, including those the switch ignores, so the child
            // sees the whole gesture.
            actionView.dispatchTouchEvent(ev);
        }

        return result;
    }
}

/*
 * Provides an action wrapper for popup menus. It handles touches like the base wrapper but leaves
 * its view selected after every release, so the menu's anchor stays highlighted.
 */
package com.draratro.ui;

import android.view.MotionEvent;

public class Actions$PopupAction extends Actions$Action {

    private final Popup mPopup;

    public Actions$PopupAction(Actions actions, Popup popup) {
        super(actions);

        mPopup = popup;
    }

    public Popup getPopup() {

        return mPopup;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);

        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
            // Overrides the deselect the base applies on release, even when the base refused the
            // event.
            getActionView().setSelected(true);
            break;
        }

        return result;
    }
}

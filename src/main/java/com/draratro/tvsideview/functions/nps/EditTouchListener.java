package com.draratro.tvsideview.functions.nps;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the reason box scroll its own lines: while a finger is on it, the parents do not take the
 * gesture.
 */
public class EditTouchListener implements View.OnTouchListener {

    public final NPSQuestionsActivity activity;

    public EditTouchListener(NPSQuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean released = event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(!released);
        }
        return false;
    }
}

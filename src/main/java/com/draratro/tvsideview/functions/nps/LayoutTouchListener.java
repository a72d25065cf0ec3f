package com.draratro.tvsideview.functions.nps;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the page outside the reason box closes the keyboard.
 */
public class LayoutTouchListener implements View.OnTouchListener {

    public final NPSQuestionsActivity activity;

    public LayoutTouchListener(NPSQuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NPSQuestionsActivity.hideKeyboard(activity);
        return false;
    }
}

/*
 * Each touch event on the score list hides the keyboard through the activity. Returning false
 * leaves the event to the list, so it still opens.
 */
package com.draratro.tvsideview.functions.nps;

import android.view.MotionEvent;
import android.view.View;

/**
 * Opening the score list closes the keyboard first.
 */
public class SpinnerTouchListener implements View.OnTouchListener {

    public final NPSQuestionsActivity activity;

    public SpinnerTouchListener(NPSQuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NPSQuestionsActivity.hideKeyboard(activity);
        return false;
    }
}

package com.draratro.tvsideview.functions.nps;

import android.widget.EditText;

/**
 * On destroy: the reason box drops the listeners that hold the survey screen.
 */
public class ActivityCleaner {

    private ActivityCleaner() {
    }

    public static void cleanUp(NPSQuestionsActivity activity) {
        EditText reasonEdit = NPSQuestionsActivity.getReasonEdit(activity);
        if (reasonEdit != null) {
            reasonEdit.setOnTouchListener(null);
        }
    }
}

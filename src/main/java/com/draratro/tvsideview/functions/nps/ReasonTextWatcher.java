/*
 * afterTextChanged trims the edited text to NPSQuestionsActivity.getMaxLength(). The other two
 * callbacks do nothing.
 */
package com.draratro.tvsideview.functions.nps;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the reason within the length the answer may carry: text typed past it is cut off.
 */
public class ReasonTextWatcher implements TextWatcher {

    public final NPSQuestionsActivity activity;
    public final Context context;

    public ReasonTextWatcher(NPSQuestionsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: with a limit of 100, pasting text that makes 105 characters runs delete(100,
        // 105). That edit calls afterTextChanged again, which now finds 100 characters and stops.
        if (s.length() > NPSQuestionsActivity.getMaxLength()) {
            s.delete(NPSQuestionsActivity.getMaxLength(), s.length());
        }
    }
}

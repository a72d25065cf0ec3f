/*
 * After each edit, hands the comment field's length to the comment screen so it can update its
 * send button. The other two callbacks do nothing.
 */
package com.draratro.tvsideview.functions.sns;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the comment screen's send button in step with the text length.
 */
class CommentTextWatcher implements TextWatcher {
    private final CommentActivity activity;

    CommentTextWatcher(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after the edit is applied, so the length passed on is the field's final count.
        activity.updateSendButton(s.length());
    }
}

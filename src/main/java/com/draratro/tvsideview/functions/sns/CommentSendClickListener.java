/*
 * Sends the comment field's text to the comment screen's post method when the send button is
 * clicked.
 */
package com.draratro.tvsideview.functions.sns;

import android.view.View;

/**
 * The send button posts the text written.
 */
class CommentSendClickListener implements View.OnClickListener {
    private final CommentActivity activity;

    CommentSendClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The text is read when the click happens, not when the listener is built.
        activity.postComment(activity.commentEdit.getText().toString());
    }
}

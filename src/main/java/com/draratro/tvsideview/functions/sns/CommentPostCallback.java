package com.draratro.tvsideview.functions.sns;

import com.draratro.tvsideview.common.csx.calutil.CUResult;
import com.draratro.tvsideview.common.csx.calutil.callback.PostResultCallback;

/**
 * Hands the result of the post to the comment screen.
 */
class CommentPostCallback implements PostResultCallback {
    private final CommentActivity activity;

    CommentPostCallback(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(CUResult result) {
        activity.onPostResult(result);
    }
}

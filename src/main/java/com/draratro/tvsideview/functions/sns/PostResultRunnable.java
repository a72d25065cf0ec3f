package com.draratro.tvsideview.functions.sns;

import android.widget.Toast;

import com.draratro.tvsideview.common.csx.calutil.CUResult;
import com.draratro.tvsideview.common.csx.calutil.callback.PostResultCallback;
import com.draratro.tvsideview.common.csx.quiver.UFError;
import com.draratro.tvsideview.util.SocialNetworkErrorUtil;

/**
 * On the UI thread: ends the progress, tells the caller's callback, and closes the screen once
 * the post succeeded. A failed post leaves the text in place to send again.
 */
class PostResultRunnable implements Runnable {
    private final CommentActivity activity;
    private final CUResult result;

    PostResultRunnable(CommentActivity activity, CUResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        activity.progressDialog.dismiss();
        PostResultCallback callback = CommentActivity.resultCallback;
        if (callback != null) {
            callback.onResult(result);
        }
        if (result.getType() == CUResult.Type.SUCCESS) {
            activity.finish();
            return;
        }
        String message = SocialNetworkErrorUtil.getErrorMessage(activity, activity.getSocialAction(), UFError.GENERAL_ERROR);
        if (message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}

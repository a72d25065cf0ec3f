/*
 * Bridges worker-thread results to the caller's launcher listener: each result is wrapped in a
 * PostResultRunnable and posted to the queue client's handler, and the response body is dropped.
 */
package com.draratro.tvsideview.common.dial;

public class ResultCallbackAdapter implements ResultListener {
    public final DialQueueClient queueClient;
    public final AppLauncher.ResultListener listener;
    public ResultCallbackAdapter(DialQueueClient queueClient, AppLauncher.ResultListener listener) {
        this.queueClient = queueClient;
        this.listener = listener;
    }
    @Override
    public void onResult(String response, ResultCode status) {
        PostResultRunnable runnable = new PostResultRunnable(this, status);
        queueClient.getHandler().post(runnable);
    }
}

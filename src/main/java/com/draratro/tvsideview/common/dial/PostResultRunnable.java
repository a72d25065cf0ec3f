/*
 * Runs on the queue client's handler thread and passes the result code and the client's app name
 * to the caller's listener.
 */
package com.draratro.tvsideview.common.dial;

public class PostResultRunnable implements Runnable {
    public final ResultCallbackAdapter adapter;
    public final ResultCode resultCode;
    public PostResultRunnable(ResultCallbackAdapter adapter, ResultCode resultCode) {
        this.adapter = adapter;
        this.resultCode = resultCode;
    }
    @Override
    public void run() {
        adapter.listener.onResult(resultCode, adapter.queueClient.getAppName());
    }
}

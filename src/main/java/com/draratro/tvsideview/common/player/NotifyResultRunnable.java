/*
 * Delivers one StreamingResult to a StreamingListener when run; PlaybackCallback posts it to the
 * main-thread handler, and a null listener turns run into a no-op.
 */
package com.draratro.tvsideview.common.player;

import browse.StreamingListener;

class NotifyResultRunnable implements Runnable {
    public final StreamingListener listener;
    private final StreamingResult result;

    public NotifyResultRunnable(StreamingListener streamingListener, StreamingResult streamingResult) {
        this.listener = streamingListener;
        this.result = streamingResult;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onStreamingResult(result);
        }
    }
}

/*
 * Does the same as RecordingFinishHandler, but reads metadata, content id and stream index from a
 * StreamingCallback after a not-supported reply.
 */
package app.streaming;

import com.draratro.tvsideview.common.recorder.RecorderSupportManager;

class RecordingFinishListener implements RecorderSupportManager.OnFinishListener {

    private final StreamingCallback callback;

    RecordingFinishListener(StreamingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        callback.streamer.startStreamingOrFail(callback.info, callback.contentId, callback.streamIndex);
    }
}

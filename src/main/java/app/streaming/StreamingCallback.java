/*
 * Relays the XSRS recorder's reply for one item. A result goes to the launcher's
 * mStreamingListener, a RecordingStreamer, for message handling. A not-supported reply falls back
 * to waiting for the recorder support manager. The stored metadata, content id and stream index
 * are read later by RecordingFinishListener.
 */
package app.streaming;

import android.content.Context;

import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recorder.RecorderSupportManager;
import com.draratro.tvsideview.common.recorder.XsrsRecorderClient;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

/**
 * Handles the recorder's reply: a result is handled as a streaming result, otherwise playback
 * starts once the recorder support manager has finished.
 */
class StreamingCallback implements XsrsRecorderClient.StreamingListener {

    final RecordingStreamer streamer;
    final BrowseMetadataInfo info;
    final String contentId;
    final int streamIndex;

    StreamingCallback(RecordingStreamer streamer, BrowseMetadataInfo info,
                      String contentId, int streamIndex) {
        this.streamer = streamer;
        this.info = info;
        this.contentId = contentId;
        this.streamIndex = streamIndex;
    }

    @Override
    public void onResult(StreamingResult result) {
        streamer.launcher.mStreamingListener.onStreamingResult(result);
    }

    @Override
    public void onNotSupported() {
        // initialize runs only when the manager has no context yet, matching the fallback branch
        // of RecordingStreamer.onMetadata.
        if (!RecorderSupportManager.getInstance().hasContext()) {
            Context context = streamer.launcher.mActivity.getApplicationContext();
            RecorderSupportManager.getInstance().initialize(context);
        }
        RecorderSupportManager.getInstance().whenUnlocked(new RecordingFinishListener(this));
    }
}

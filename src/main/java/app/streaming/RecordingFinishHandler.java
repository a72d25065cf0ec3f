/*
 * Holds the item's metadata, content id and stream index until the recorder support manager calls
 * onFinish, then passes them to RecordingStreamer.startStreamingOrFail. It is used for devices
 * that are not BDR 10G or later.
 */
package app.streaming;

import com.draratro.tvsideview.common.recorder.RecorderSupportManager;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

class RecordingFinishHandler implements RecorderSupportManager.OnFinishListener {

    private final RecordingStreamer streamer;

    private final BrowseMetadataInfo info;

    private final String contentId;

    private final int streamIndex;

    RecordingFinishHandler(RecordingStreamer streamer, BrowseMetadataInfo info,
                           String contentId, int streamIndex) {
        this.streamer = streamer;
        this.info = info;
        this.contentId = contentId;
        this.streamIndex = streamIndex;
    }

    @Override
    public void onFinish() {
        streamer.startStreamingOrFail(info, contentId, streamIndex);
    }
}

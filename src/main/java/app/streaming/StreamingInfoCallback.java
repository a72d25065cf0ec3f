/*
 * Routes the outcome of a typed recording request back into the shared result handler. An
 * unsupported request falls back to opening the player with the same metadata, and any result goes
 * through the normal error handling.
 */
package app.streaming;

import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recorder.XsrsRecorderClient;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

class StreamingInfoCallback implements XsrsRecorderClient.StreamingListener {

    private final StreamingResultHandler handler;
    private final BrowseMetadataInfo info;

    StreamingInfoCallback(StreamingResultHandler handler, BrowseMetadataInfo info) {
        this.handler = handler;
        this.info = info;
    }

    @Override
    public void onNotSupported() {
        handler.startPlayer(info);
    }

    @Override
    public void onResult(StreamingResult reason) {
        handler.onStreamingResult(reason);
    }
}

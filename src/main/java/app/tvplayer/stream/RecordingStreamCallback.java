/*
 * Receives the outcome of the startTypedRecording call that tuneToChannel makes, and keeps the
 * resolution picked there. A not-supported reply defers to RecordingFinishListener, which later
 * calls startStreamingTune with the same values. Any other result goes to onStreamingResult and is
 * then logged.
 */
package app.tvplayer.stream;

import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recorder.XsrsRecorderClient;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

class RecordingStreamCallback implements XsrsRecorderClient.StreamingListener {

	final StreamingResultHandler handler;
	final BroadcastingTypeManager.BroadcastingType type;
	final String channelId;
	final BrowseMetadataInfo info;
	final ResolutionType resolution;

	RecordingStreamCallback(StreamingResultHandler streamingResultHandler, BroadcastingTypeManager.BroadcastingType broadcastingType, String channel, BrowseMetadataInfo metadataInfo, ResolutionType resolutionType) {
		handler = streamingResultHandler;
		type = broadcastingType;
		channelId = channel;
		info = metadataInfo;
		resolution = resolutionType;
	}


	@Override
	public void onNotSupported() {
		handler.fragment.registerListener(new RecordingFinishListener(this));
	}

	@Override
	public void onResult(StreamingResult result) {
		handler.onStreamingResult(result);
		// The loopback flag comes from isConnectable, and the code is the result's numeric value.
		handler.fragment.logStreamEvent("E5_TSPS1", handler.fragment.isConnectable(),result.getValue());
	}

}

/*
 * Recorder-support finish listener that tuneToChannel registers for devices failing the
 * isBDR10GorLater check. When it finishes, it starts the streaming tune with the stored type,
 * channel id and metadata.
 */
package app.tvplayer.stream;

import com.draratro.tvsideview.common.recorder.RecorderSupportManager;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

class FallbackTuneCallback implements RecorderSupportManager.OnFinishListener {

	final StreamingResultHandler handler;
	final BroadcastingTypeManager.BroadcastingType type;
	final String channelId;
	final BrowseMetadataInfo info;

	FallbackTuneCallback(StreamingResultHandler streamingResultHandler, BroadcastingTypeManager.BroadcastingType broadcastingType, String channel, BrowseMetadataInfo metadataInfo) {
		handler = streamingResultHandler;
		type = broadcastingType;
		channelId = channel;
		info = metadataInfo;
	}

	@Override
	public void onFinish() {
		// Null resolution, because no resolution is chosen on this path, unlike
		// RecordingFinishListener.
		handler.fragment.startStreamingTune(type, channelId, info, null);
	}

}

/*
 * Finish listener registered when the recorder reports streaming as not supported. It starts the
 * streaming tune with the type, channel id, metadata and resolution held by its
 * RecordingStreamCallback.
 */
package app.tvplayer.stream;

import com.draratro.tvsideview.common.recorder.RecorderSupportManager;

class RecordingFinishListener implements RecorderSupportManager.OnFinishListener {

	final RecordingStreamCallback callback;

	RecordingFinishListener(RecordingStreamCallback recordingStreamCallback) {
		callback = recordingStreamCallback;
	}

	@Override
	public void onFinish() {
		callback.handler.fragment.startStreamingTune(callback.type, callback.channelId, callback.info, callback.resolution);
	}

}

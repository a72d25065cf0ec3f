/*
 * Restarts playback through the streamer's launcher when the dialog is confirmed. A negative
 * answer does nothing.
 */
package app.streaming;

import com.draratro.tvsideview.util.MessageUtils;

class ConfirmDialogListener implements MessageUtils.DialogCallback {

    private final RecordingStreamer streamer;

    ConfirmDialogListener(RecordingStreamer streamer) {
        this.streamer = streamer;
    }

    @Override
    public void onPositive() {
        RecordingStreamLauncher launcher = streamer.launcher;
        launcher.startStreaming();
    }

    @Override
    public void onNegative() {
    }
}

/*
 * Callbacks for the end of a queued run: done, failed or cancelled.
 */
package app.ixmevo;

import app.recording.core.RecordingKey;

/**
 * QueueになっているTaskの終了タイミングのコールバック
 */
public interface TaskListener {

    void onAllDone();

    void onError(String path, RecordingKey recordingKey);

    void onCancelled();
}

package app.recording.listeners;

import callback.BaseCallback;
import security.key.KeyInfo;

/**
 * Callback that receives the key info each time a recording is updated.
 */
public interface RecordingObserver extends BaseCallback {
    void onRecordingUpdated(KeyInfo keyInfo);
}

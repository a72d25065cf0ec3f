/*
 * Adds a KeyInfo update hook on top of the raw app.callbacks Callback2 type.
 */
package app.recording.listeners;

import app.callbacks.Callback2;
import security.key.KeyInfo;

public interface RecordingObserver extends Callback2 {
    void onRecordingUpdated(KeyInfo keyInfo);
}

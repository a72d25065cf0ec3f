/*
 * Start, finish and per-key change notifications carrying a device record.
 */
package app.recording.core;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public interface RecordingCallback {
    void onRecordingChanged(RecordingKey key, DeviceRecord record);
    void onStart();
    void onFinish();
}

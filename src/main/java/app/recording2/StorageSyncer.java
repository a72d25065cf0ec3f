/*
 * Contract for starting a device's storage sync with a result callback and asking whether a sync
 * is pending.
 */
package app.recording2;

import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public interface StorageSyncer {
    void startSync(String uuid, Callbacks.Callback2<RecordingKey, DeviceRecord> callback);

    boolean isPending(String uuid);
}

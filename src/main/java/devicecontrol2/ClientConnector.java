/*
 * Contract for starting a read from a device by uuid, with a completion callback and a connected
 * check.
 */
package devicecontrol2;

import app.recording.core.Callbacks.Callback2;
import app.recording.core.RecordingKey;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public interface ClientConnector {
    void connect(String uuid, Callback2<RecordingKey, DeviceRecord> callback);

    boolean isConnected(String uuid);
}

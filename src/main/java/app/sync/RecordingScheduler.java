/*
 * Declares the asynchronous recording operations a device handler offers: fetch a recording by id,
 * schedule a reservation, query its status and list reservations. Each operation reports its
 * outcome through a callback whose first value is a RecordingKey.
 */
package app.sync;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.timer.ReservationData;

import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;

import java.util.List;

public interface RecordingScheduler {
    void fetchRecording(DeviceRecord device, String recordingId, Callbacks.Callback1<RecordingKey> callback);
    void scheduleRecording(String deviceId, ReservationData reservation, Callbacks.Callback1<RecordingKey> callback);
    void queryStatus(DeviceRecord device, ReservationData reservation, Callbacks.Callback2<RecordingKey, Integer> callback);
    void listReservations(String deviceId, ReservationData reservation, Callbacks.Callback2<RecordingKey, List<ReservationData>> callback);
}

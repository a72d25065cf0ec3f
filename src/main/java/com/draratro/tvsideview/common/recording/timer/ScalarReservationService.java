/*
 * Carries out recording reservation operations against a device's scalar client and passes each
 * result to a caller callback as a RecordingKey. The key's code is 0 on success, the device status
 * code on failure, or -1 when the request isn't sent. fetchRecording and scheduleRecording call
 * deleteScheduleEntry, queryStatus sends queryScheduleStatus, and listReservations sends
 * modifyScheduleItem and turns each returned item into a ReservationData. toScalarRequest builds
 * requests from ReservationData and convertRecord maps replies back; only fetchRecording touches
 * the local RecordingDetailDb.
 */
package com.draratro.tvsideview.common.recording.timer;

import android.content.Context;

import callbacks.ClientArrayCallback;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.MediaInfo2;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.scalar.ScheduleService;
import com.draratro.tvsideview.common.util.StringUtil;

import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording.core.ScalarClientProvider;

import java.util.ArrayList;
import java.util.List;

import listener.ClientListener;

import app.recording.RecordingDetailDb;
import app.recording.RecordingItem;

import ixrivan.ProgramItem;

import app.sync.RecordingScheduler;

public class ScalarReservationService implements RecordingScheduler {
    public static final String TAG = "a";

    /**
     * Created from the context given to the constructor. fetchRecording uses it to look up and
     * delete local items by device uuid and uuid-prefixed id.
     */
    public final RecordingDetailDb helper;
    public final ScalarClientProvider clientProvider;

    public ScalarReservationService(Context context, ScalarClientProvider clientProvider) {
        helper = new RecordingDetailDb(context);
        this.clientProvider = clientProvider;
    }

    @Override
    public void fetchRecording(DeviceRecord deviceRecord, String id,
            final Callbacks.Callback1<RecordingKey> callback) {
        // The local key is the device uuid with the id appended, for example uuid "d1" and id "7"
        // give "d17". The same key is used for lookup and for deletion.
        final String uuid = deviceRecord.getUuid();
        final RecordingItem item = helper.findByUuidAndId(uuid, uuid + id);
        final ClientListener listener = new ClientListener() {

            @Override
            public void onSuccess() {
                // The local row is removed only after the device reports success, so after a
                // failed request the row stays.
                helper.deleteByIdAndUuid(uuid, uuid + id);
                callback.onResult(new RecordingKey(0));

            }

            @Override
            public void handleStatus(int statusCode, String desc) {
                callback.onResult(new RecordingKey(statusCode));
            }

        };

        ScalarClient scalarAccessor = clientProvider.getScalarClient(uuid);

        // A missing client or a missing local item reports -1 without contacting the device.
        if (scalarAccessor != null && item != null) {

            ScheduleService service = scalarAccessor.getRecordingService();
            service.deleteScheduleEntry(item.getItem(), listener);

        } else {
            callback.onResult(new RecordingKey(-1));
        }

    }

    @Override
    public void scheduleRecording(String uuid, ReservationData rsv, Callbacks.Callback1<RecordingKey> callback) {
        // A final alias, so the anonymous listener can capture the callback parameter, which isn't
        // declared final.
        final Callbacks.Callback1<RecordingKey> copy = callback;
        final ClientListener listener = new ClientListener() {
            @Override
            public void onSuccess() {
                copy.onResult(new RecordingKey(0));
            }

            @Override
            public void handleStatus(int statusCode, String desc) {
                copy.onResult(new RecordingKey(statusCode));
            }

        };

        ScalarClient scalarAccessor = clientProvider.getScalarClient(uuid);

        if (scalarAccessor != null && rsv != null) {
            ScheduleService service = scalarAccessor.getRecordingService();
            // Only type, repeat and scheduleInfoId are sent here, unlike the fuller request that
            // toScalarRequest builds.
            service.deleteScheduleEntry(new MediaInfo2.Builder()
                    .setDescription(rsv.getType())
                    .setGenre(rsv.getRepeat())
                    .setName(rsv.getScheduleInfoId())
                    .build(), listener);

        } else {
            callback.onResult(new RecordingKey(-1));
        }
    }

    @Override
    public void queryStatus(DeviceRecord deviceRecord, ReservationData rsv,
            final Callbacks.Callback2<RecordingKey, Integer> callback) {
        final ScheduleService.IntResultListener listener = new ScheduleService.IntResultListener() {

            @Override
            public void onResult(int status) {
                // Success pairs code 0 with the device's status, while errors pair the status code
                // with -1, so callers must check the key before trusting the integer.
                callback.onResult(new RecordingKey(0), status);
            }

            @Override
            public void onError(int statusCode) {
                callback.onResult(new RecordingKey(statusCode), -1);
            }

        };

        ScalarClient scalarAccessor = clientProvider.getScalarClient(deviceRecord.getUuid());

        // When no client exists, the callback receives -1 for both values.
        if (scalarAccessor == null) {
            callback.onResult(new RecordingKey(-1), -1);
            return;
        }

        ScheduleService service = scalarAccessor.getRecordingService();
        // rsv is not null-checked here, and toScalarRequest dereferences it.
        service.queryScheduleStatus(toScalarRequest(rsv), listener);

    }

    @Override
    public void listReservations(String uuid, ReservationData recData,
            final Callbacks.Callback2<RecordingKey, List<ReservationData>> callback) {
        final ClientArrayCallback listener = new ClientArrayCallback() {

            @Override
            public void handleStatus(int statusCode, String desc) {
                callback.onResult(new RecordingKey(statusCode), null);
            }

            // An empty array yields an empty list with code 0, while failures deliver a null list,
            // so null and empty mean different things.
            @Override
            public void onClients(ProgramItem[] clients) {
                List<ReservationData> result = new ArrayList<ReservationData>();
                for (ProgramItem client : clients) {
                    result.add(convertRecord(client));
                }

                callback.onResult(new RecordingKey(0), result);

            }

        };

        ScalarClient scalarAccessor = clientProvider.getScalarClient(uuid);

        if (scalarAccessor == null) {
            callback.onResult(new RecordingKey(-1), null);
            return;
        }

        ScheduleService service = scalarAccessor.getRecordingService();
        service.modifyScheduleItem(toScalarRequest(recData), listener);

    }

    /**
     * Uses the corrected title, start time and duration, so rompass values take precedence when
     * present.
     */
    public final MediaInfo2 toScalarRequest(ReservationData rsv) {

        MediaInfo2.Builder builder = new MediaInfo2.Builder()
                .setAuthor(rsv.getCorrectedTitle())
                .setUrl(rsv.getCorrectedStartDateTime())
                .setCategory(rsv.getChannelUri())
                .setDescription(rsv.getType())
                .setRating(rsv.getCorrectedDurSec())
                .setGenre(rsv.getRepeat())
                .setName(rsv.getScheduleItemId());

        // Only ids of zero or more are sent, so EVENT_ID_NULL (-1) leaves the summary unset; for
        // example, 1234 is sent as "1234".
        if (rsv.getEventId() >= 0) {
            rsv.getEventId();
            builder.setSummary(String.valueOf(rsv.getEventId()));
        }

        return builder.build();
    }

    /**
     * Fills only six fields and leaves the rest at builder defaults, so for example getEventId
     * returns EVENT_ID_NULL and getType returns "recording".
     */
    public final ReservationData convertRecord(ProgramItem scalar) {
        ReservationData.ReservationBuilder builder = new ReservationData.ReservationBuilder();
        builder.setScheduleInfoId(scalar.id);
        builder.setChannelUri(scalar.uri);
        builder.setTitle(StringUtil.toJapaneseDisplayText(scalar.title));
        builder.setStartDateTime(scalar.startDateTime);
        builder.setDurSec(scalar.durationSec);
        builder.setRepeat(scalar.repeatType);
        return builder.build();
    }

}

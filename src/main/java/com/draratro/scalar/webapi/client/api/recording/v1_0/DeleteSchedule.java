/*
 * Sends a deleteSchedule request describing a schedule and signals completion through a
 * SimpleListener. invoke turns a ScheduleInfo into a one-element JSON array holding id, type, uri,
 * title, start time and duration, and hands it to the inherited invoke, returning its result. The
 * reply body is never read: any successful reply simply triggers onCompleted.
 */
package com.draratro.scalar.webapi.client.api.recording.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.SimpleListener;
import com.draratro.scalar.webapi.client.api.recording.unique.ScheduleInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteSchedule extends AbstractRecordingApi {
    /**
     * Unlike AddSchedule's keys, these start with id and leave out repeatType. The values in
     * generateArgument follow this order one for one.
     */
    private static final String[] REQ_KEYS = new String[] {
        "id",
        "type",
        "uri",
        "title",
        "startDateTime",
        "durationSec",
    };

    public DeleteSchedule(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "deleteSchedule";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override
    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    private static JSONArray generateArgument(final ScheduleInfo info) {
        JSONArray array = new JSONArray();
        array.put(JsonUtils.jsonize(REQ_KEYS, new Object[] {
            info.id,
            info.type,
            info.uri,
            info.title,
            info.startDateTime,
            Integer.valueOf(info.durSec),
        }));
        return array;
    }

    public int invoke(final SimpleListener listener, final ScheduleInfo scheduleInfo) {
        return super.invoke(listener, generateArgument(scheduleInfo));
    }

    @Override
    protected void onSuccess(final JSONObject jsonObject, final BaseListener baseListener) {
        // There is no parsing step here, so unlike the other calls this one never reports failure
        // code 6.
        SimpleListener listener = (SimpleListener)baseListener;
        listener.onCompleted();
    }
}

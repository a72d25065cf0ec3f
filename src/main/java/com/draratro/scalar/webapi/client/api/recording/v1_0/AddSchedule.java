/*
 * Sends an addSchedule request built from a ScheduleInfo and reports back the integer annotation
 * in the reply. invoke packs six ScheduleInfo fields into a one-element JSON array and hands it to
 * the inherited invoke, returning that call's result. The reply later arrives in onSuccess, which
 * reads the annotation and calls the listener, or logs the exception and reports failure code 6 if
 * the reply cannot be parsed.
 */
package com.draratro.scalar.webapi.client.api.recording.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.recording.unique.ScheduleInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSchedule extends AbstractRecordingApi {

    /**
     * Request field names. The value array in generateArgument must list values in this same
     * order, because jsonize receives keys and values as two parallel arrays.
     */
    private static final String[] REQ_KEYS = new String[] {
        "type",
        "uri",
        "title",
        "startDateTime",
        "durationSec",
        "repeatType",
    };

    public AddSchedule(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "addSchedule";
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
            info.type,
            info.uri,
            info.title,
            info.startDateTime,
            Integer.valueOf(info.durSec),
            info.repeatType,
        }));
        return array;
    }

    private int createAnnotation(final JSONObject result) throws JSONException {
        // The annotation is 0 when the first result object has no annotation key. A missing result
        // array, or an empty one, throws JSONException instead.
        int annotation = 0;
        JSONObject jsonObject = result.getJSONArray("result").getJSONObject(0);
        if (jsonObject.has("annotation")) {
            annotation = jsonObject.getInt("annotation");
        }
        return annotation;
    }

    public int invoke(final AddSchedule$AddScheduleListener listener, final ScheduleInfo scheduleInfo) {
        return super.invoke(listener, generateArgument(scheduleInfo));
    }

    @Override
    protected void onSuccess(final JSONObject jsonObject, final BaseListener baseListener) {
        // The cast assumes the listener was passed in through the invoke method above.
        AddSchedule$AddScheduleListener listener = (AddSchedule$AddScheduleListener)baseListener;
        int annotation;
        try {
            annotation = createAnnotation(jsonObject);
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            onFailure(6, baseListener);
            return;
        }

        listener.onCompleted(annotation);
    }
}

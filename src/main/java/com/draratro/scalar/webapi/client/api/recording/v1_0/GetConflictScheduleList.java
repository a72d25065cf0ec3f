/*
 * Sends a proposed schedule in a getConflictScheduleList request and returns the schedules that
 * the reply lists. invoke sends the proposal's uri, title, start time, duration and repeat type as
 * a one-element JSON array through the inherited invoke. onSuccess walks the array found at
 * result[0] and builds one ScheduleInfo per element. It passes the full list to the listener only
 * if every element parsed; otherwise it logs the exception and reports failure code 6.
 */
package com.draratro.scalar.webapi.client.api.recording.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.recording.unique.ScheduleInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * authLevel is not overridden here, so the inherited value applies.
 */
public class GetConflictScheduleList extends AbstractRecordingApi {
    /**
     * The values in generateArgument follow this order one for one; no id or type is sent.
     */
    private static final String[] REQ_KEYS = new String[] {
        "uri",
        "title",
        "startDateTime",
        "durationSec",
        "repeatType",
    };

    public GetConflictScheduleList(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "getConflictScheduleList";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    private static JSONArray generateArgument(final ScheduleInfo info) {
        JSONArray array = new JSONArray();
        array.put(JsonUtils.jsonize(REQ_KEYS, new Object[] {
            info.uri,
            info.title,
            info.startDateTime,
            Integer.valueOf(info.durSec),
            info.repeatType,
        }));
        return array;
    }

    public int invoke(final GetConflictScheduleList$GetConflictScheduleListListener listener, final ScheduleInfo scheduleInfo) {
        return super.invoke(listener, generateArgument(scheduleInfo));
    }

    @Override
    protected void onSuccess(final JSONObject jsonObject, final BaseListener baseListener) {
        GetConflictScheduleList$GetConflictScheduleListListener listener = (GetConflictScheduleList$GetConflictScheduleListListener)baseListener;
        List<ScheduleInfo> scheduleInfoList = new ArrayList<>();
        try {
            // The reply nests the list one level down: result is an array whose first entry is the
            // array of schedules, so {"result":[[{...},{...}]]} yields two entries.
            JSONArray jsonArray = jsonObject.getJSONArray("result").getJSONArray(0);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject elementJson = jsonArray.getJSONObject(i);
                ScheduleInfo.Builder builder = new ScheduleInfo.Builder();
                // id, title, type, uri and startDateTime are required. getString throws
                // JSONException for any missing key, and that abandons the whole list.
                builder.setId(elementJson.getString("id"))
                    .setTitle(elementJson.getString("title"))
                    .setType(elementJson.getString("type"))
                    .setUri(elementJson.getString("uri"))
                    .setStartDateTime(elementJson.getString("startDateTime"));
    
                // durationSec and repeatType are optional. When either is absent, the builder
                // keeps whatever default it holds.
                if (elementJson.has("durationSec")) {
                    builder.setDurSec(elementJson.getInt("durationSec"));
                }

                if (elementJson.has("repeatType")) {
                    builder.setRepeatType(elementJson.getString("repeatType"));
                }
    
                scheduleInfoList.add(builder.build());
            }
    
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            onFailure(6, baseListener);
            return;
        }

        listener.onCompleted(scheduleInfoList);
    }
}

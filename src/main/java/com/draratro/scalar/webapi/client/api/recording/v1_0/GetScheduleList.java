/*
 * Fetches a page of schedules through getScheduleList, using a start index and a count. invoke
 * wraps stIdx and cnt into a one-element JSON array and passes it to the inherited invoke,
 * returning its result. onSuccess turns each element of the array at result[0] into a ScheduleInfo
 * and passes the list to the listener. A JSON error in any element logs the stack trace and
 * reports failure code 6 instead, so the listener never sees a partial list.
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

public class GetScheduleList extends AbstractRecordingApi {

    /**
     * Same keys as GetHistoryList; the values in generateArgument follow this order.
     */
    private static final String[] REQ_KEYS = new String[] {
        "stIdx",
        "cnt",
    };

    public GetScheduleList(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "getScheduleList";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    private static JSONArray generateArgument(final int stIdx, final int cnt) {
        JSONArray array = new JSONArray();
        array.put(JsonUtils.jsonize(REQ_KEYS, new Object[] {
            Integer.valueOf(stIdx),
            Integer.valueOf(cnt),
        }));
        return array;
    }

    public int invoke(final GetScheduleList$GetScheduleListListener listener, final int stIdx, final int cnt) {
        return super.invoke(listener, generateArgument(stIdx, cnt));
    }

    @Override
    protected void onSuccess(final JSONObject jsonObject, final BaseListener baseListener) {
        GetScheduleList$GetScheduleListListener listener = (GetScheduleList$GetScheduleListListener)baseListener;
        List<ScheduleInfo> scheduleInfoList = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("result").getJSONArray(0);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject elementJson = jsonArray.getJSONObject(i);
                ScheduleInfo.Builder builder = new ScheduleInfo.Builder();
                // This reply is read most strictly of all: ten fields, including durationSec,
                // repeatType, recordingStatus and overlapStatus, are required. If any one is
                // missing, JSONException is thrown for the whole reply.
                builder.setId(elementJson.getString("id"))
                    .setType(elementJson.getString("type"))
                    .setUri(elementJson.getString("uri"))
                    .setTitle(elementJson.getString("title"))
                    .setStartDateTime(elementJson.getString("startDateTime"))
                    .setRepeatType(elementJson.getString("repeatType"))
                    .setChannelName(elementJson.getString("channelName"))
                    .setDurSec(elementJson.getInt("durationSec"))
                    .setRecordingStatus(elementJson.getString("recordingStatus"))
                    .setOverlapStatus(elementJson.getString("overlapStatus"));

                // quality is the only optional field; without it, the builder keeps its default.
                if (elementJson.has("quality")) {
                    builder.setQuality(elementJson.getString("quality"));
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

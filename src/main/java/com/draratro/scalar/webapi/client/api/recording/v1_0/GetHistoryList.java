/*
 * Fetches a page of entries through getHistoryList as ScheduleInfo objects. invoke sends a start
 * index and a count, under the keys stIdx and cnt, as a one-element JSON array through the
 * inherited invoke. onSuccess reads the array at result[0], builds one ScheduleInfo per element
 * and hands the list to the listener. If any element cannot be read, it logs the error and reports
 * failure code 6 instead.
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

public class GetHistoryList extends AbstractRecordingApi {
    private static final String[] REQ_KEYS = new String[] {
        "stIdx",
        "cnt",
    };

    public GetHistoryList(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "getHistoryList";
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

    /**
     * The count parameter is named num here but is sent under the cnt key. Values pass through
     * without range checks, so stIdx 0 and num 20 become {"stIdx":0,"cnt":20}.
     */
    public int invoke(final GetHistoryList$GetHistoryListListener listener, final int stIdx, final int num) {
        return super.invoke(listener, generateArgument(stIdx, num));
    }

    @Override
    protected void onSuccess(final JSONObject jsonObject, final BaseListener baseListener) {
        GetHistoryList$GetHistoryListListener listener = (GetHistoryList$GetHistoryListListener)baseListener;
        List<ScheduleInfo> scheduleInfoList = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("result").getJSONArray(0);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject elementJson = jsonArray.getJSONObject(i);
                ScheduleInfo.Builder builder = new ScheduleInfo.Builder();
                // id, title, channelName and startDateTime are required. Unlike the schedule list,
                // type and uri are not read.
                builder.setId(elementJson.getString("id"))
                    .setTitle(elementJson.getString("title"))
                    .setChannelName(elementJson.getString("channelName"))
                    .setStartDateTime(elementJson.getString("startDateTime"));
    
                if (elementJson.has("durationSec")) {
                    builder.setDurSec(elementJson.getInt("durationSec"));
                }

                // reasonId and reasonMsg, like durationSec, are set only when present, so an entry
                // may carry any mix of them.
                if (elementJson.has("reasonId")) {
                    builder.setReasonId(elementJson.getInt("reasonId"));
                }

                if (elementJson.has("reasonMsg")) {
                    builder.setReasonMsg(elementJson.getString("reasonMsg"));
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

/*
 * Queries recording status with no request arguments and returns a list of RecordingStatus
 * entries, each holding an id and a status string. invoke forwards only the listener to the
 * inherited invoke, and the auth level is NONE. onSuccess reads the array at result[0] and builds
 * one entry per element. A missing id or status, or a malformed reply, discards the list and
 * reports failure code 6.
 */
package com.draratro.scalar.webapi.client.api.recording.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.recording.unique.RecordingStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecordingStatus extends AbstractRecordingApi {

    public GetRecordingStatus(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "getRecordingStatus";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        // False here, matching invoke, which sends no argument array.
        return false;
    }

    @Override
    protected AuthLevel authLevel() {
        return AuthLevel.NONE;
    }

    public int invoke(final GetRecordingStatus$GetRecStatusListener listener) {
        return super.invoke(listener);
    }

    @Override
    protected void onSuccess(final JSONObject jsonObject, final BaseListener baseListener) {
        GetRecordingStatus$GetRecStatusListener listener = (GetRecordingStatus$GetRecStatusListener)baseListener;
        List<RecordingStatus> infoList = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("result").getJSONArray(0);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject elementJson = jsonArray.getJSONObject(i);
                // Both keys are required; getString throws JSONException when either one is
                // absent.
                infoList.add(new RecordingStatus.Builder().setId(elementJson.getString("id"))
                    .setStatus(elementJson.getString("status")).build());
            }
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            onFailure(6, baseListener);
            return;
        }

        listener.onCompleted(infoList);
    }
}

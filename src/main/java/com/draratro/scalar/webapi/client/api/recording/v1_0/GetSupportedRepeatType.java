/*
 * Asks for the supported repeat types and returns them as a list of strings; the request sends no
 * arguments and uses auth level NONE. The reply's result[0] is read as an array of strings, so
 * {"result":[["a","b"]]} gives [a, b]. If result or its first array is missing, failure code 6 is
 * reported and the listener receives nothing.
 */
package com.draratro.scalar.webapi.client.api.recording.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSupportedRepeatType extends AbstractRecordingApi {

    public GetSupportedRepeatType(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "getSupportedRepeatType";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return false;
    }

    @Override
    protected AuthLevel authLevel() {
        return AuthLevel.NONE;
    }

    public int invoke(final GetSupportedRepeatType$GetSupportedRepeatTypeListener listener) {
        return super.invoke(listener);
    }

    @Override
    protected void onSuccess(final JSONObject jsonObject, final BaseListener baseListener) {
        GetSupportedRepeatType$GetSupportedRepeatTypeListener listener = (GetSupportedRepeatType$GetSupportedRepeatTypeListener)baseListener;
        List<String> repeatTypeList = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("result").getJSONArray(0);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Entries are copied in array order, so the list mirrors the reply.
                repeatTypeList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            onFailure(6, baseListener);
            return;
        }

        listener.onCompleted(repeatTypeList);
    }
}

/*
 * Asks for the number of content items for a given source and type, reads the count from the first
 * element of the response's result array and hands it to the listener. Parse problems are logged
 * and turned into failure code 6 instead of reaching onCompleted.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContentCount extends AbstractAvContentApi {

    //
    // Constants
    //
    private static final String[] REQ_KEYS = { "source", "type" };

    //
    // Constructors
    //
    public GetContentCount(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    //
    // Implementation of AbstractApi
    //
    @Override
    protected String apiName() {
        return "getContentCount";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    //
    // Implementation of this class
    //
    private static JSONArray generateArgument(final String source, final String type) {
        // Values are given in the same order as REQ_KEYS: source first, then type.
        final JSONArray payload = new JSONArray();
        Object[] keyValues = { source, type };
        payload.put(JsonUtils.jsonize(REQ_KEYS, keyValues));
        return payload;
    }

    public int invoke(final GetContentCount$GetContentCountListener listener, final String source, final String type) {
        return super.invoke(listener, generateArgument(source, type));
    }

    @Override
    protected void onSuccess(final JSONObject response, final BaseListener listener) {
        // The cast relies on invoke having been given a GetContentCountListener.
        GetContentCount$GetContentCountListener countListener = (GetContentCount$GetContentCountListener) listener;
        int contentCount;
        try {
            contentCount = createContentCount(response);
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            // 6: response parse error
            onFailure(6, listener);
            // Returning here keeps onCompleted from running after a failure has been reported.
            return;
        }
        countListener.onCompleted(contentCount);
    }

    private int createContentCount(JSONObject json) throws JSONException {
        // Expects a shape like {"result":[{"count":5}]}, which yields 5; a missing result, an
        // empty array or a missing count throws JSONException.
        JSONObject obj = json.getJSONArray("result").getJSONObject(0);
        return obj.getInt("count");
    }
}

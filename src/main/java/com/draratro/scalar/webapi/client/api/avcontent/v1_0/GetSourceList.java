/*
 * Requests the list of sources for one scheme through the getSourceList method and hands the
 * resulting source strings to a GetSourceList$GetSourceListListener. invoke wraps the scheme in a
 * one-element argument array and passes it to the inherited invoke, which returns the request ID.
 * When a response arrives, onSuccess parses it into a list of strings and reports either
 * onCompleted or failure code 6 to the same listener, never both from this path.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get source list
 */
public class GetSourceList extends AbstractAvContentApi {
    /**
     * Request keys for the single argument object; generateArgument supplies its values in this
     * same order.
     */
    private static final String[] REQ_KEYS = { "scheme" };
    /**
     * Constructor
     */
    public GetSourceList(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /******************************************************
     *
     * Override methods
     *
     *******************************************************/

    @Override
    protected String apiName() {
        return "getSourceList";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override
    protected AuthLevel authLevel() {
        return AuthLevel.NONE;
    }

    @Override
    protected void onSuccess(JSONObject result, BaseListener listener) {
        // The cast relies on the public invoke here accepting only this listener type; any other
        // BaseListener arriving here would throw ClassCastException.
        GetSourceList$GetSourceListListener l = (GetSourceList$GetSourceListListener) listener;

        List<String> sourceList = null;
        try {
            sourceList = createSourceList(result);
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            // 6: the response did not have the expected format
            onFailure(6, listener);
            // Returning here keeps onCompleted from being called after the failure has already
            // been reported.
            return;
        }

        l.onCompleted(sourceList);
    }

    /******************************************************
     *
     * Public methods
     *
     *******************************************************/

    /**
     * Invoke getSourceList
     * @param listener The listener (required)
     * @param scheme target scheme
     * @return request ID
     */
    public int invoke(GetSourceList$GetSourceListListener listener, String scheme) {
        return super.invoke(listener, generateArgument(scheme));
    }

    /******************************************************
     *
     * Private methods
     *
     *******************************************************/

    private static JSONArray generateArgument(String scheme) {
        JSONArray arg = new JSONArray();
        arg.put(JsonUtils.jsonize(REQ_KEYS, new Object[]{scheme}));
        return arg;
    }

    /**
     * Expects the shape {"result":[[{"source":...}, ...]]}, where the first element of "result" is
     * itself an array of objects. For example an inner array [{"source":"a"},{"source":"b"}]
     * yields [a, b], and an empty inner array yields an empty list. A missing key or a value of
     * the wrong type throws JSONException, which onSuccess turns into a failure.
     */
    private List<String> createSourceList(JSONObject result) throws JSONException {
        JSONArray sourceListJson = result.getJSONArray("result").getJSONArray(0);

        List<String> sourceList = new ArrayList<String>();
        for (int i = 0; i < sourceListJson.length(); i++) {
            sourceList.add(sourceListJson.getJSONObject(i).getString("source"));
        }
        return sourceList;
    }
}

/*
 * Asks the AvContent service, at version 1.1 as set by AbstractAvContentApi, for the number of
 * contents in one source and delivers it as an int to a GetContentCount$GetContentCountListener.
 * invoke builds one parameter object from a GetContentCount$Args, adding type and target only when
 * they are not NOT_SPECIFIED, and returns the request ID from the inherited invoke. onSuccess
 * reads the count from the response and calls either onCompleted or onFailure with code 6.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_1;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContentCount extends AbstractAvContentApi {
    /**
     * Constructor
     */
    public GetContentCount(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /******************************************************
     *
     * Override methods
     *
     *******************************************************/

    @Override
    protected String apiName() {
        return "getContentCount";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override
    protected void onSuccess(JSONObject result, BaseListener listener) {
        GetContentCount$GetContentCountListener l = (GetContentCount$GetContentCountListener) listener;

        int count;
        try {
            count = createContentCount(result);
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            // 6: the response did not have the expected format
            this.onFailure(6, listener);
            // Returning here stops onCompleted from running after a failure has been reported.
            return;
        }
        l.onCompleted(count);
    }

    /******************************************************
     *
     * Public methods
     *
     *******************************************************/

    public int invoke(GetContentCount$GetContentCountListener listener, GetContentCount$Args args) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("source", args.mSource);

            // The comparison is by enum identity, so NOT_SPECIFIED is left out; for example new
            // GetContentCount$Args("s").type(PREFERRED) sends [{"source":"s","type":"preferred"}].
            if (args.mType != GetContentCount$Type.NOT_SPECIFIED) {
                obj.put("type", args.mType.getValue());
            }

            if (args.mTarget != GetContentCount$Target.NOT_SPECIFIED) {
                obj.put("target", args.mTarget.getValue());
            }
        } catch (JSONException e) {
            throw new RuntimeException();
        }

        JSONArray jsonArrayTopObj = new JSONArray();
        jsonArrayTopObj.put(obj);

        return super.invoke(listener, jsonArrayTopObj);
    }

    /******************************************************
     *
     * Private methods
     *
     *******************************************************/

    private int createContentCount(JSONObject result) throws JSONException {
        // Expects {"result":[{"count":n}]}, so {"result":[{"count":5}]} gives 5. An empty result
        // array or a missing count throws JSONException, which onSuccess reports as a failure.
        JSONObject countObj = result.getJSONArray("result").getJSONObject(0);

        return countObj.getInt("count");
    }

}

/*
 * Sends the setTextForm request through the v1_0 app-control base at GENERIC auth level. The
 * request has a single parameter: invoke wraps one text string with JsonUtils.jsonize and passes
 * it to the inherited invoke. On success, onSuccess reads the first string of the response's
 * "result" array and hands it to the listener. A response without that array or string is logged
 * and sent to onFailure with code 6, and onCompleted is not called.
 */
package com.draratro.scalar.webapi.client.api.appcontrol.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetTextForm extends AbstractAppControlApi {

    public SetTextForm(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    @Override
    protected String apiName() {
        return "setTextForm";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override
    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    /**
     * Returns whatever the inherited invoke returns. The listener must implement
     * SetTextForm$SetTextFormListener, because onSuccess casts it to that type.
     */
    public int invoke(SetTextForm$SetTextFormListener listener, String sctext) {
        JSONArray params = generateArgument(sctext);
        return super.invoke(listener, params);
    }

    private static JSONArray generateArgument(String sctext) {
        return JsonUtils.jsonize(sctext);
    }

    @Override
    protected void onSuccess(JSONObject rpcResponse, BaseListener listener) {
        SetTextForm$SetTextFormListener mListener = (SetTextForm$SetTextFormListener) listener;

        // Starts empty, but it reaches the listener only after getString succeeds, so the listener
        // never sees this placeholder.
        String msg = "";
        try {
            JSONArray resultArray = rpcResponse.getJSONArray("result");
            msg = resultArray.getString(0);

        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            onFailure(6, listener);
            // Returning here stops onCompleted from also running after onFailure has reported the
            // error.
            return;
        }
        mListener.onCompleted(msg);
    }
}

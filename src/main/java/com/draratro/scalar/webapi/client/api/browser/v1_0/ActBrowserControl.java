/*
 * Sends the actBrowserControl request carrying one control string and reports the integer the
 * service returns. invoke wraps the string as a one-element JSON array and passes it to the base
 * invoke. When the reply arrives, onSuccess reads result[0] and hands it to the listener, or
 * reports failure code 6.
 */
package com.draratro.scalar.webapi.client.api.browser.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActBrowserControl extends AbstractBrowserApi {
    /**
     * Key list given to JsonUtils.jsonize alongside a value array of the same length in
     * generateArgument.
     */
    private static final String[] REQ_KEYS = {"control"};

    public ActBrowserControl(ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "actBrowserControl";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override
    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    private static JSONArray generateArgument(String control) {
        JSONArray platformParams = new JSONArray();
        // The parameter array holds exactly one element: the object built from the keys and the
        // control value.
        platformParams.put(JsonUtils.jsonize(REQ_KEYS, new Object[]{control}));
        return platformParams;
    }

    public int invoke(ActBrowserControl$ActBrowserControlListener listener, String control) {
        return super.invoke(listener, generateArgument(control));
    }

    @Override
    protected void onSuccess(JSONObject json, BaseListener listener) {
        // The cast expects the listener handed back here to be the one given to invoke; any other
        // type throws ClassCastException.
        ActBrowserControl$ActBrowserControlListener browserlistener = (ActBrowserControl$ActBrowserControlListener) listener;
        // This default never reaches the listener: a parse error returns early, and success
        // overwrites it.
        int response = 0;
        try {
            JSONArray rlist = json.getJSONArray("result");
            response = rlist.getInt(0);
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            // A missing result array or a non-integer first item reports failure code 6 directly
            // on the listener and returns before onCompleted.
            browserlistener.onFailure(6);
            return;
        }
        browserlistener.onCompleted(response);
    }
}

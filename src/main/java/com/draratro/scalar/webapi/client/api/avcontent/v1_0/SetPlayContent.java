/*
 * Sends a setPlayContent request for one content URI and reports completion to a SimpleListener
 * without reading the response body. invoke turns the URI into a one-element argument array and
 * returns the request ID from the inherited invoke.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.SimpleListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Set play content
 */
public class SetPlayContent extends AbstractAvContentApi {
    /**
     * There is only one key, so generateArgument passes a one-element value array.
     */
    private static final String[] REQ_KEYS = { "uri" };
    /**
     * Constructor
     */
    public SetPlayContent(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /******************************************************
     *
     * Override methods
     *
     *******************************************************/

    @Override
    protected String apiName() {
        return "setPlayContent";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override
    protected AuthLevel authLevel() {
        // Declared with AuthLevel.GENERIC, the same as the other setter calls in this package.
        return AuthLevel.GENERIC;
    }

    @Override
    protected void onSuccess(JSONObject result, BaseListener listener) {
        // The cast relies on invoke accepting only a SimpleListener.
        SimpleListener l = (SimpleListener) listener;
        l.onCompleted();
    }

    /******************************************************
     *
     * Public methods
     *
     *******************************************************/

    /**
     * Invoke setPlayContent
     * @param listener The listener (required)
     * @param uri target URI
     * @return request ID
     */
    public int invoke(SimpleListener listener, String uri) {
        return super.invoke(listener, generateArgument(uri));
    }

    /******************************************************
     *
     * Private methods
     *
     *******************************************************/

    private static JSONArray generateArgument(String uri) {
        // The outer array is the argument list and its one element is the parameter object, which
        // holds the URI under the "uri" key.
        JSONArray arg = new JSONArray();
        arg.put(JsonUtils.jsonize(REQ_KEYS, new Object[]{uri}));
        return arg;
    }
}

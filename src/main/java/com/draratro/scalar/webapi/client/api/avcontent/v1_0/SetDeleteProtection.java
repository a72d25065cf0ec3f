/*
 * Sends a setDeleteProtection request that turns protection on or off for the content at one URI
 * and reports completion to a SimpleListener. invoke builds a one-element argument array from the
 * URI and the flag and hands it to the inherited invoke, which returns the request ID. The
 * response body is not read: a success only triggers onCompleted.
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
 * Set delete protection on or off
 */
public class SetDeleteProtection extends AbstractAvContentApi {
    /**
     * Key order must match the value order in generateArgument: uri first, then isProtected.
     */
    private static final String[] REQ_KEYS = { "uri", "isProtected" };
    /**
     * Constructor
     */
    public SetDeleteProtection(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /******************************************************
     *
     * Override methods
     *
     *******************************************************/

    @Override
    protected String apiName() {
        return "setDeleteProtection";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override
    protected AuthLevel authLevel() {
        // Unlike getSourceList, which uses AuthLevel.NONE, this call is declared with
        // AuthLevel.GENERIC.
        return AuthLevel.GENERIC;
    }

    @Override
    protected void onSuccess(JSONObject result, BaseListener listener) {
        SimpleListener l = (SimpleListener) listener;
        l.onCompleted();
    }

    /******************************************************
     *
     * Public methods
     *
     *******************************************************/

    /**
     * Invoke setDeleteProtection
     * @param listener The listener (required)
     * @param uri target URI
     * @param isProtected Input protection on/off
     * @return request ID
     */
    public int invoke(SimpleListener listener, String uri, boolean isProtected) {
        return super.invoke(listener, generateArgument(uri, isProtected));
    }

    /******************************************************
     *
     * Private methods
     *
     *******************************************************/

    private static JSONArray generateArgument(String uri, boolean isProtected) {
        JSONArray arg = new JSONArray();
        // The primitive flag is boxed so it fits the Object array, and the argument array then
        // holds a single object built from the two keys.
        arg.put(JsonUtils.jsonize(REQ_KEYS, new Object[]{uri, Boolean.valueOf(isProtected)}));
        return arg;
    }
}

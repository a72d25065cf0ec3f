/*
 * Sends a UrlData to the setTextUrl endpoint and reports the integer the service returns. invoke
 * converts the record into a one-element JSON array holding an object with the keys url, title,
 * type and favicon, then passes it to the base invoke. When the reply arrives, onSuccess reads
 * result[0] and gives it to the listener, or reports failure code 6.
 */
package com.draratro.scalar.webapi.client.api.browser.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.browser.unique.UrlData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetTextUrl extends AbstractBrowserApi {
    /**
     * Order must match the values in generateArgument (url, title, faviconType, faviconData), so
     * faviconType is sent under type and faviconData under favicon.
     */
    private static final String[] REQ_KEYS = {"url", "title", "type", "favicon"};

    public SetTextUrl(ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "setTextUrl";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override
    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    private static JSONArray generateArgument(UrlData urldata) {
        JSONArray platformParams = new JSONArray();
        // Reads the record's public fields directly, so a null urldata throws NullPointerException
        // before any request is made.
        platformParams.put(JsonUtils.jsonize(REQ_KEYS, new Object[]{urldata.url, urldata.title, urldata.faviconType, urldata.faviconData}));
        return platformParams;
    }

    public int invoke(SetTextUrl$SetTextUrlListener listener, UrlData urldata) {
        return super.invoke(listener, generateArgument(urldata));
    }

    @Override
    protected void onSuccess(JSONObject json, BaseListener listener) {
        SetTextUrl$SetTextUrlListener browserlistener = (SetTextUrl$SetTextUrlListener) listener;
        // This default never reaches onCompleted: a parse error returns early, and success
        // overwrites it.
        int response = 0;
        try {
            JSONArray rlist = json.getJSONArray("result");
            response = rlist.getInt(0);
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            // Failure goes through the base onFailure with the listener, as in GetTextUrl.
            onFailure(6, listener);
            return;
        }
        browserlistener.onCompleted(response);
    }
}

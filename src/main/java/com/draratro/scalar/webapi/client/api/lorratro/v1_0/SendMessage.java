/*
 * Sends a text message for a given uuid through the LorraTro service and reports only success or
 * failure. invoke packs uuid and message into one JSON object inside a one-element array and hands
 * it to the base invoke. onSuccess ignores the response body and calls the simple listener's
 * onCompleted.
 */
package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.SimpleListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendMessage extends AbstractLorraTroApi {
    /**
     * This key order must match the value array built in invoke, uuid first and then message, or
     * each value is sent under the wrong key.
     */
    private static final String[] KEYS = {"uuid", "message"};

    public SendMessage(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected String apiName() {
        return "sendMessage";
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    public int invoke(SimpleListener listener, String uuid, String message) {
        JSONArray param = new JSONArray();
        param.put(JsonUtils.jsonize(KEYS, new Object[]{uuid, message}));
        return super.invoke(listener, param);
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected void onSuccess(JSONObject jsonObj, BaseListener listener) {
        ((SimpleListener) listener).onCompleted();
    }
}

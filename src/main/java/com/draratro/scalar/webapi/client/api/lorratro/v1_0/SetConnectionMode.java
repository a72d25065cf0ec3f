/*
 * Sets the boolean LorraTro connection mode for a uuid and passes the server's timeoutSec back to
 * the listener. invoke sends one object with connection and uuid keys through the base invoke.
 * onSuccess reads timeoutSec from the first result element and passes it on, or reports failure
 * code 6.
 */
package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetConnectionMode extends AbstractLorraTroApi {
    /**
     * This key order differs from invoke's parameter order, so the value array puts the boolean
     * first to match connection and then uuid.
     */
    private static final String[] KEYS = {"connection", "uuid"};

    public SetConnectionMode(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected String apiName() {
        return "setConnectionMode";
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    public int invoke(SetConnectionMode$ConnectionModeListener listener, boolean connectionMode, String uuid) {
        JSONArray param = new JSONArray();
        param.put(JsonUtils.jsonize(KEYS, new Object[]{Boolean.valueOf(connectionMode), uuid}));
        return super.invoke(listener, param);
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected void onSuccess(JSONObject jsonObj, BaseListener listener) {
        try {
            JSONArray resultArray = jsonObj.getJSONArray("result");
            JSONObject result = resultArray.getJSONObject(0);
            ((SetConnectionMode$ConnectionModeListener) listener).onCompleted(result.getInt("timeoutSec"));
        } catch (JSONException e) {
            // Reached when result is missing or empty, or when timeoutSec is absent or cannot be
            // read as an int.
            listener.onFailure(6);
        }
    }
}

/*
 * Sends setTextForm through the 1.1 app-control base at GENERIC auth level. The parameter array
 * always holds exactly one object: the text alone, or the text plus encKey when encKey is
 * non-empty. On success the response body is not read; only SimpleListener.onCompleted is called,
 * so unlike the v1_0 variant no string is passed back.
 */
package com.draratro.scalar.webapi.client.api.appcontrol.v1_1;

import android.text.TextUtils;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.SimpleListener;

import org.json.JSONArray;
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
     * Used when encKey is null or empty, so the object then carries only "text".
     */
    private final static String[] Keys = new String[] {
            "text",
    };

    /**
     * The order must match the values array {text, encKey} built in invoke, because jsonize pairs
     * keys with values by position.
     */
    private final static String[] KeysEnc = new String[] {
            "text",
            "encKey",
    };

    public int invoke(SimpleListener listener, String text, String encKey) {
        JSONArray params = new JSONArray();
        if (TextUtils.isEmpty(encKey)) {
            params.put(JsonUtils.jsonize(Keys, new Object[] {text}));
        } else {
            params.put(JsonUtils.jsonize(KeysEnc, new Object[] {text, encKey}));
        }
        return super.invoke(listener, params);
    }

    @Override
    protected void onSuccess(JSONObject rpcResponse, BaseListener listener) {
        // This cast works only because invoke accepts nothing but a SimpleListener.
        SimpleListener mListener = (SimpleListener) listener;
        mListener.onCompleted();
    }
}

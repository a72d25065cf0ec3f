/*
 * Sends the getTextForm request through the 1.1 app-control base and returns the text found in the
 * server's reply. invoke sends either no parameter or one object built from the "encKey" key and
 * the value given. onSuccess reads the first string of the response's "result" array and hands it
 * to the listener. A malformed response is logged and sent to onFailure with code 6.
 */
package com.draratro.scalar.webapi.client.api.appcontrol.v1_1;

import android.text.TextUtils;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTextForm extends AbstractAppControlApi {

    public GetTextForm(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    @Override
    protected String apiName() {
        return "getTextForm";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    /**
     * Key names are paired by position with the values array that invoke passes to
     * JsonUtils.jsonize, so this holds one key for one value.
     */
    private final static String[] keys = new String[] {
            "encKey",
    };

    public int invoke(GetTextForm$GetTextForm_V1_1_Listener listener, String encKey) {
        
        // If encKey is null or empty, the array stays empty and the request carries no parameter.
        // Otherwise it holds exactly one object built from keys and encKey.
        JSONArray param = new JSONArray();
        if (!TextUtils.isEmpty(encKey)) {
            JSONObject jsonObj = JsonUtils.jsonize(keys, new Object[] {encKey});
            param.put(jsonObj);
        }
        return super.invoke(listener, param);
    }

    @Override
    protected void onSuccess(JSONObject rpcResponse, BaseListener listener) {
        GetTextForm$GetTextForm_V1_1_Listener mListener = (GetTextForm$GetTextForm_V1_1_Listener) listener;

        String sctext = "";
        try {
            JSONArray resultArray = rpcResponse.getJSONArray("result");
            sctext = resultArray.getString(0);

        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
            onFailure(6, listener);
            // Returning here stops onCompleted from also running after onFailure.
            return;
        }
        mListener.onCompleted(sctext);
    }

}

/*
 * Asks the LorraTro service for its broadcast type and spec version, sending no parameters, and
 * hands the parsed answer to a listener. invoke passes the listener to the base class. onSuccess
 * reads the first element of the result array and delivers a ServerInfo, or reports failure code 6
 * when the response lacks the expected fields. The call keeps the base timeout of 10000.
 */
package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLorraTroServerInfo extends AbstractLorraTroApi {

    public GetLorraTroServerInfo(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected String apiName() {
        return "getLorraTroServerInfo";
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected boolean useFirstArgAsRequestParam() {
        return false;
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    /**
     * Narrows the base invoke to the server info listener type, so the cast in onSuccess matches
     * what was passed in.
     */
    public int invoke(GetLorraTroServerInfo$ServerInfoListener listener) {
        return super.invoke(listener);
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected void onSuccess(JSONObject jsonObj, BaseListener listener) {
        try {
            JSONArray resultArray = jsonObj.getJSONArray("result");
            JSONObject result = resultArray.getJSONObject(0);
            ((GetLorraTroServerInfo$ServerInfoListener) listener).onCompleted(new GetLorraTroServerInfo$ServerInfo(result.getString("broadcastType"), result.getString("specVersion")));
        } catch (JSONException e) {
            // A missing result array, an empty array or an absent broadcastType or specVersion
            // field all end here.
            listener.onFailure(6);
        }
    }
}

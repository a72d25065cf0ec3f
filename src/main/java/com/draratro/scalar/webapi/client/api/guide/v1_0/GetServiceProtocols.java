/*
 * Asks the guide service for its supported protocols with no request parameter or authentication.
 * It collects the first string of each inner array in the reply into a list for the listener.
 * invoke only narrows the listener type and returns the inherited invoke's int result.
 */
package com.draratro.scalar.webapi.client.api.guide.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServiceProtocols
    extends AbstractGuideApi
{
    public interface GetServiceProtocolsListener extends BaseListener
    {
        public void onCompleted(List<String> protocols);
    }

    public GetServiceProtocols(ScalarCore core) throws NoSuchServiceException
    {
        super(core);
    }

    @Override
    protected String apiName()
    {
        return "getServiceProtocols";
    }

    @Override
    protected boolean useFirstArgAsRequestParam()
    {
        return false;
    }

    public int invoke(GetServiceProtocolsListener listener)
    {
        return super.invoke(listener);
    }

    @Override
    protected void onSuccess(JSONObject json, BaseListener baseListener)
    {
        GetServiceProtocolsListener listener = (GetServiceProtocolsListener) baseListener;
        // The list is filled completely before the listener sees it; on a parse error any partial
        // entries are dropped.
        List<String> protocolList = new ArrayList<String>();
        JSONArray outerArray;
        JSONArray innerArray;

        try {
            // Reads the key "results" (plural, unlike getPublicKey's "result"). For example,
            // [["a","x"],["b"]] yields [a, b], and an empty outer array yields an empty list.
            outerArray = json.getJSONArray("results");
            for (int i = 0; i < outerArray.length(); ++i) {
                innerArray = outerArray.getJSONArray(i);
                protocolList.add(innerArray.getString(0));
            }
        } catch (JSONException ex) {
            ScalarLogger.stackTrace(ex);
            onFailure(6, baseListener);
            // This return keeps onCompleted from also running after the failure callback.
            return;
        }

        listener.onCompleted(protocolList);
    }
}

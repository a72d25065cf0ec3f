/*
 * Sends a postal code to the device as [{"postalCode":value}] through the inherited invoke and
 * reports success to a SimpleListener. Unlike the other setters in this package, it does not
 * override authLevel, so the inherited authLevel applies.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.SimpleListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetPostalCode
    extends AbstractSystemApi
{

    public SetPostalCode(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    private static final String REQ_KEYS[] = {
        "postalCode"
    };

    protected String apiName(){
        return "setPostalCode";
    }

    protected boolean useFirstArgAsRequestParam(){
        return true;
    }

    /**
     * For example, "12345" gives [{"postalCode":"12345"}], one object inside a one-element array.
     */
    private static JSONArray generateArgument(String postalCode){
        JSONArray args = new JSONArray();
        JSONObject obj = JsonUtils.jsonize(REQ_KEYS, new Object[]{postalCode});
        args.put(obj);
        return args;
    }

    /**
     * Returns whatever the inherited invoke returns for this request.
     */
    public int invoke(SimpleListener listener, String postalCode){
        return super.invoke(listener, generateArgument(postalCode));
    }

    /**
     * The response content is not read; a successful reply alone completes the call.
     */
    protected void onSuccess(JSONObject rspJson, BaseListener listener) {
        ((SimpleListener)listener).onCompleted();
    }
}

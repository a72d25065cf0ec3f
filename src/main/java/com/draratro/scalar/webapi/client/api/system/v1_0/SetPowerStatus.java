/*
 * Sends a boolean power status as [{"status":value}] through the inherited invoke at the GENERIC
 * auth level. A successful reply calls the SimpleListener's onCompleted without reading the
 * response.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.SimpleListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetPowerStatus
    extends AbstractSystemApi
{

    public SetPowerStatus(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /**
     * The single argument key, filled with the boolean passed to invoke.
     */
    private static final String REQ_KEYS[] = {
        "status"
    };

    protected String apiName(){
        return "setPowerStatus";
    }

    protected boolean useFirstArgAsRequestParam(){
        return true;
    }

    protected AuthLevel authLevel(){
        return AuthLevel.GENERIC;
    }

    /**
     * true gives [{"status":true}]; the boolean is boxed into a Boolean for the Object array.
     */
    private static JSONArray generateArgument(boolean status){
        JSONArray args = new JSONArray();
        JSONObject power = JsonUtils.jsonize(REQ_KEYS, new Object[]{status});
        args.put(power);
        return args;
    }

    /**
     * Returns whatever the inherited invoke returns for this request.
     */
    public int invoke(SimpleListener listener, boolean status){
        return super.invoke(listener, generateArgument(status));
    }

    /**
     * The cast holds for listeners given to invoke above, which accepts only a SimpleListener.
     */
    protected void onSuccess(JSONObject rspJson, BaseListener listener) {
        ((SimpleListener)listener).onCompleted();
    }
}

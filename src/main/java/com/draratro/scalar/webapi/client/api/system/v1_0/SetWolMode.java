/*
 * Sets the setWolMode enabled flag by sending [{"enabled":value}] through the inherited invoke at
 * the GENERIC auth level. A successful reply calls the SimpleListener's onCompleted. GetWolMode
 * reads back the same enabled key.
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

public class SetWolMode
    extends AbstractSystemApi
{

    public SetWolMode(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /**
     * The same key name that GetWolMode reads from result[0] of its reply.
     */
    private static final String REQ_KEYS[] = {
        "enabled"
    };

    protected String apiName(){
        return "setWolMode";
    }

    protected boolean useFirstArgAsRequestParam(){
        return true;
    }

    protected AuthLevel authLevel(){
        return AuthLevel.GENERIC;
    }

    /**
     * false gives [{"enabled":false}]; the boolean is boxed into a Boolean for the Object array.
     */
    private static JSONArray generateArgument(boolean enabled){
        JSONArray args = new JSONArray();
        JSONObject wolMode = JsonUtils.jsonize(REQ_KEYS, new Object[]{enabled});
        args.put(wolMode);
        return args;
    }

    /**
     * Returns whatever the inherited invoke returns for this request.
     */
    public int invoke(SimpleListener listener, boolean enabled){
        return super.invoke(listener, generateArgument(enabled));
    }

    /**
     * The cast holds for listeners given to invoke above; the response body is ignored.
     */
    protected void onSuccess(JSONObject rspJson, BaseListener listener) {
        ((SimpleListener)listener).onCompleted();
    }
}

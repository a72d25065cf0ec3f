/*
 * Sets the power-saving mode. invoke wraps the mode string as [{"mode":value}] and sends it
 * through the inherited invoke at the GENERIC auth level. A successful reply calls the
 * SimpleListener's onCompleted.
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

public class SetPowerSavingMode
    extends AbstractSystemApi
{

    public SetPowerSavingMode(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /**
     * The single argument key, filled by generateArgument with the mode string.
     */
    private static final String REQ_KEYS[] = {
        "mode"
    };

    protected String apiName(){
        return "setPowerSavingMode";
    }

    protected boolean useFirstArgAsRequestParam(){
        return true;
    }

    protected AuthLevel authLevel(){
        return AuthLevel.GENERIC;
    }

    /**
     * For example, mode "off" gives [{"mode":"off"}]; the string is passed on without checks.
     */
    private static JSONArray generateArgument(String mode){
        JSONArray args = new JSONArray();
        JSONObject powerSavingMode = JsonUtils.jsonize(REQ_KEYS, new Object[]{mode});
        args.put(powerSavingMode);
        return args;
    }

    /**
     * Returns whatever the inherited invoke returns for this request.
     */
    public int invoke(SimpleListener listener, String mode){
        return super.invoke(listener, generateArgument(mode));
    }

    /**
     * The cast holds for listeners given to invoke above; the response body is ignored.
     */
    protected void onSuccess(JSONObject rspJson, BaseListener listener) {
        ((SimpleListener)listener).onCompleted();
    }
}

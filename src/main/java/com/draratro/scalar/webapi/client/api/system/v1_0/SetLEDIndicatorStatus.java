/*
 * Sets the LED indicator. invoke puts the mode string and the status flag into a single argument
 * object for the inherited invoke. A successful reply calls the SimpleListener's onCompleted
 * without reading the response.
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

public class SetLEDIndicatorStatus
    extends AbstractSystemApi
{

    public SetLEDIndicatorStatus(ScalarCore core) throws NoSuchServiceException{
        super(core);
    }

    protected String apiName(){
        return "setLEDIndicatorStatus";
    }

    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    protected AuthLevel authLevel(){
        return AuthLevel.GENERIC;
    }

    /**
     * Keys paired by position with mode and status in generateArgument.
     */
    private static final String REQ_KEYS[] = {
        "mode", "status"
    };

    /**
     * For mode m and status true, builds [{"mode":m,"status":true}]; a null mode is handed to
     * JsonUtils.jsonize as it is.
     */
    private static JSONArray generateArgument(String mode, boolean status){
        JSONArray args = new JSONArray();
        JSONObject ledIndicator = JsonUtils.jsonize(
                REQ_KEYS,
                new Object[]{
                    mode, status
                });
        args.put(ledIndicator);
        return args;
    }

    /**
     * Returns whatever the inherited invoke returns for this request.
     */
    public int invoke(SimpleListener listener, String mode, boolean status){
        return super.invoke(listener, generateArgument(mode, status));
    }

    /**
     * The cast holds for listeners given to invoke above, which accepts only a SimpleListener.
     */
    protected void onSuccess(JSONObject rspJson, BaseListener baselistener) {
        ((SimpleListener)baselistener).onCompleted();
    }

}

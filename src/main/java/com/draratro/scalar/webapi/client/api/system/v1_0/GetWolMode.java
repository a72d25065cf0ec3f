/*
 * Requests the getWolMode setting through the inherited invoke with no arguments. It reads the
 * enabled flag from the reply and passes it to a GetWolMode$GetWolModeListener. A reply that
 * cannot be read is turned into a failure instead.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWolMode
    extends AbstractSystemApi
{

    public GetWolMode(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    protected String apiName(){
        return "getWolMode";
    }

    /**
     * Returns false here, while every setter and notifier in this package returns true.
     */
    protected boolean useFirstArgAsRequestParam() {
        return false;
    }

    protected AuthLevel authLevel(){
        return AuthLevel.GENERIC;
    }

    public int invoke(GetWolMode$GetWolModeListener listener){
        return super.invoke(listener);
    }

    protected void onSuccess(JSONObject rspJson, BaseListener listener) {
        GetWolMode$GetWolModeListener l = (GetWolMode$GetWolModeListener)listener;
        try {
            // Reads result[0].enabled, so a reply of {"result":[{"enabled":true}]} becomes
            // onCompleted(true).
            l.onCompleted(rspJson.getJSONArray("result").getJSONObject(0).getBoolean("enabled"));
        } catch (JSONException je) {
            // A missing key, an empty result array or a non-boolean value throws JSONException. It
            // is logged and reported as failure code 6, so onCompleted is never called.
            ScalarLogger.stackTrace(je);
            onFailure(6, l);
        }
    }
}

/*
 * Changes the device language. invoke wraps the language string as [{"language":value}] and sends
 * it through the inherited invoke. Success is reported through SimpleListener.onCompleted, and the
 * response body is left unused.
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

public class SetLanguage
    extends AbstractSystemApi
{

    public SetLanguage(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    private static final String REQ_KEYS[] = {
        "language"
    };

    protected String apiName(){
        return "setLanguage";
    }

    protected boolean useFirstArgAsRequestParam(){
        return true;
    }

    protected AuthLevel authLevel(){
        return AuthLevel.GENERIC;
    }

    /**
     * For example, "en" becomes [{"language":"en"}], a one-element array holding the single
     * argument object.
     */
    private static JSONArray generateArgument(String language){
        JSONArray args = new JSONArray();
        JSONObject lang = JsonUtils.jsonize(REQ_KEYS, new Object[]{
            language
        });
        args.put(lang);
        return args;
    }

    /**
     * Returns whatever the inherited invoke returns for this request.
     */
    public int invoke(SimpleListener listener, String language){
        return super.invoke(listener, generateArgument(language));
    }

    /**
     * The cast matches the SimpleListener that invoke accepts; only success is signalled, with no
     * data.
     */
    protected void onSuccess(JSONObject rspJson, BaseListener listener) {
        ((SimpleListener)listener).onCompleted();
    }
}

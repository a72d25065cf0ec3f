/*
 * Requests the public key from the encryption service with no authentication and no request
 * parameter, then reads the key from the reply and passes it to the caller's listener. The typed
 * invoke only narrows the listener type before delegating to the inherited invoke, and returns
 * that call's int result.
 */
package com.draratro.scalar.webapi.client.api.encryption.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPublicKey
    extends AbstractEncryptionApi
{
    public interface GetPublicKeyListener extends BaseListener
    {
        public void onCompleted(String publicKey);
    }

    public GetPublicKey(ScalarCore core) throws NoSuchServiceException
    {
        super(core);
    }

    @Override
    protected AuthLevel authLevel()
    {
        return AuthLevel.NONE;
    }

    @Override
    protected String apiName()
    {
        return "getPublicKey";
    }

    @Override
    protected boolean useFirstArgAsRequestParam()
    {
        return false;
    }

    public int invoke(GetPublicKeyListener listener)
    {
        return super.invoke(listener);
    }

    @Override
    protected void onSuccess(JSONObject json, BaseListener baseListener)
    {
        GetPublicKeyListener listener = (GetPublicKeyListener) baseListener;
        try {
            // Expects a reply shaped like {"result":[{"publicKey":"..."}]}; only the first array
            // element is read, and a missing key or a wrong type throws JSONException.
            JSONArray results = json.getJSONArray("result");
            JSONObject result = results.getJSONObject(0);
            String publicKey = result.getString("publicKey");
            listener.onCompleted(publicKey);
        } catch (JSONException ex) {
            ScalarLogger.stackTrace(ex);
            // A malformed reply is logged and reported as failure code 6, and onCompleted is not
            // called.
            onFailure(6, baseListener);
        }
    }
}

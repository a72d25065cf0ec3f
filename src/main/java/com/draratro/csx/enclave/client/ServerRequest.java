/*
 * Holds one server call's method, path, version, base URL, headers and body, and flattens them
 * into the JSON object that EnclaveWrapperNg sends to native code.
 */
package com.draratro.csx.enclave.client;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest implements Cloneable
{
    /**
     * method ex. "POST", "GET"
     */
    public String mMethod;

    /**
     * path of API
     */
    public String mPath;

    /**
     * API version
     */
    public String mApiVersion;

    /**
     * base URL of API
     */
    public String mBaseUrl;

    /**
     * request data
     */
    public JSONObject mData;

    /**
     * request header
     */
    public Map<String, String> mHeader;

    public ServerRequest() 
    {
    }

    public ServerRequest(String method, String path)
    {
        mMethod = method;
        mPath = path;
    }

    public ServerRequest clone()
    {
        ServerRequest cloned;
        try
        {
            // super.clone copies the fields shallowly, so the clone shares the same mData and
            // mHeader objects.
            cloned = (ServerRequest)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen while this class implements Cloneable.
            cloned = null;
        }
        return cloned;
    }

    public JSONObject exportToJsonObject() throws JSONException
    {
        JSONObject obj = new JSONObject();

        // With org.json, putting a null value removes the key, so unset fields are left out of the
        // object.
        obj.put("method", mMethod);
        obj.put("path", mPath);
        obj.put("api_version", mApiVersion);
        obj.put("base_url", mBaseUrl);
        // Headers are written as a nested object only when a map is present.
        if (mHeader != null) {
            obj.put("header", new JSONObject(mHeader));
        }
        obj.put("request", mData);

        return obj;
    }
}

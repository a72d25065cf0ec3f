/*
 * Fills its fields from the JSON reply object that EnclaveWrapperNg produces after a server call.
 */
package com.draratro.csx.enclave.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse
{

    /**
     * http status code
     */
    public int mStatusCode;

    /**
     * header
     */
    public Map<String, String> mHeader;

    /**
     * response data
     */
    public JSONObject mData;

    public void importFromJsonObject(JSONObject inObj) throws JSONException
    {
        // Throws when status_code is missing or not numeric, before any other field is set.
        mStatusCode = inObj.getInt("status_code");

        // Always replaced with a fresh map, which stays empty when the reply has no header object.
        mHeader = new HashMap<String, String>();
        JSONObject headerJson = inObj.optJSONObject("header");
        if (headerJson != null) {
            Iterator<String> headerItr = headerJson.keys();
            while (headerItr.hasNext()) {
                String hkey = headerItr.next();
                String hvalue = headerJson.getString(hkey);
                mHeader.put(hkey, hvalue);
            }
        }

        // Null when data is absent or not a JSON object.
        mData = inObj.optJSONObject("data");
    }
}

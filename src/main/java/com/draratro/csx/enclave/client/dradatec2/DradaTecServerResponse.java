/*
 * Holds a server reply and fills its status code and headers from a JSON object. The caller sets
 * the body bytes separately.
 */
package com.draratro.csx.enclave.client.dradatec2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DradaTecServerResponse {
    private static final String KEY_STATUS_CODE = "status_code";
    private static final String KEY_HEADER = "header";

    public int mStatusCode;
    public Map<String, String> mHeader;
    public byte[] mData;
    
    public DradaTecServerResponse() {
        // -1 means no status code has been read.
        this.mStatusCode = -1;
    }

    /**
     * A null argument changes nothing. Otherwise mHeader is always replaced by a new map, which is
     * empty when the header key is absent, and a missing status_code becomes -1.
     */
    public void importFromJsonObjectExceptData(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.mStatusCode = jsonObject.optInt(KEY_STATUS_CODE, -1);
            this.mHeader = new HashMap<String, String>();
            JSONObject jo = jsonObject.optJSONObject(KEY_HEADER);
            if (jo != null) {
                for (Iterator<String> iter = jo.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    // optString gives the value as text, so a numeric header such as 5 is stored
                    // as "5".
                    String value = jo.optString(key);
                    this.mHeader.put(key, value);
                }
            }
        }
    }
}

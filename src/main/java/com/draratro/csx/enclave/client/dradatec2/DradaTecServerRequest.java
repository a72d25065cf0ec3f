/*
 * Holds an outgoing server request and serializes it into the JSON object that the DradaTec2
 * native call reads. Only fields that are not null become keys.
 */
package com.draratro.csx.enclave.client.dradatec2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DradaTecServerRequest {
    private static final String KEY_METHOD = "method";
    private static final String KEY_URL = "url";
    private static final String KEY_HEADER = "header";
    private static final String KEY_REQ_BODY = "req_body";

    public String mMethod;
    public String mUrl;
    public Map<String, String> mHeader;
    public byte[] mData;
    
    public DradaTecServerRequest() {
    }

    /**
     * Example: mMethod "GET", mUrl "/a", with mHeader and mData null, gives
     * {"method":"GET","url":"/a"}.
     */
    public JSONObject exportToJsonObject() throws JSONException {
        JSONObject request = new JSONObject();
        if (this.mMethod != null) {
            request.put(KEY_METHOD, this.mMethod);
        }
        if (this.mUrl != null) {
            request.put(KEY_URL, this.mUrl);
        }
        if (this.mHeader != null) {
            request.put(KEY_HEADER, new JSONObject(this.mHeader));
        }
        if (this.mData != null) {
            // The body is sent as text, decoded from the bytes with the platform default charset.
            request.put(KEY_REQ_BODY, new String(this.mData));
        }
        return request;
    }
}

package com.draratro.scalar.webapi.client;

import org.json.JSONObject;

/**
 * Listener of one request of the {@link RequestManager}.
 */
public interface ScalarListener {
    void onResponse(JSONObject result);

    void onError(int errorCode);
}

/*
 * Callback that receives one JSON object result through onResult.
 */
package com.draratro.mexi.orb.client;

import org.json.JSONObject;

public interface JsonResultHandler {
    void onResult(final JSONObject object);
}

package com.draratro.sel.espresso.io.sns.csxproxy;

import org.json.JSONObject;

/**
 * Stand-in for the client of the vendor's CSX API proxy (the "com.draratro.csx.proxy.*" APIs that
 * relay Facebook and Twitter requests), a vendor web service that is not here. No proxy answers:
 * request gives null, which its callers take as the proxy giving no response.
 */
public class CsxApi {

    private CsxApi() {
    }

    public static JSONObject request(String apiName, JSONObject params) {
        return null;
    }
}

/*
 * Classifies a reply body by its top-level keys: an "error" key marks an error reply, and a
 * "result" or "results" key marks a result reply. getErrorCode reads the first element of the
 * "error" array as the code.
 */
package com.draratro.scalar.webapi.client;

import org.json.JSONArray;
import org.json.JSONException;

class ResultUtil {
       
    private final static String RESULT = "result";
    
    private final static String RESULTS = "results";
    
    private final static String ERROR = "error";
    
    static boolean isErrorResponse(ResponseInfo responseInfo) {
        return responseInfo.getResponse().has(ERROR);
    }
    
    static boolean isResultResponse(ResponseInfo responseInfo) {
        return responseInfo.getResponse().has(RESULT) ||
        		responseInfo.getResponse().has(RESULTS);
    }
    
    static int getErrorCode(ResponseInfo responseInfo) throws NoSuchFieldException {
        int code = 0;
        if (isErrorResponse(responseInfo)) {
            // For a body such as {"error":[403,"x"]} this returns 403. If "error" is not an array
            // or its first element is not an int, the JSONException is only logged and 0 is
            // returned.
            try {
                JSONArray array = responseInfo.getResponse().getJSONArray(ERROR);
                code = array.getInt(0);
            } catch (JSONException e) {
                ScalarLogger.stackTrace(e);
            }
        } else {
            throw new NoSuchFieldException("Not a error response");
        }
        return code;
    }
}

/*
 * Checked exception holding the details of a failed server API call: the return code, the API
 * name, the HTTP method if known, the request parameters and the response body if one exists. Only
 * classes in this package can create it.
 */
package com.draratro.tvsideview.calacl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public class ServerApiException extends Exception {
    public final int mRetCode;
    @NonNull
    public final String mApiName;
    @Nullable
    public final String mHttpMethod;
    @NonNull
    public final JSONObject mRequestParams;
    @Nullable
    public final JSONObject mResponseParams;

    /* package */ ServerApiException(
        int retCode,
        @Nullable String httpMethod,
        @NonNull String apiName,
        @NonNull JSONObject requestParams,
        @Nullable JSONObject responseParams
    ){
        mRetCode        = retCode;
        mHttpMethod     = httpMethod;
        mApiName        = apiName;
        mRequestParams  = requestParams;
        mResponseParams = responseParams;
    }
}

/*
 * Callback that receives an HTTP response together with a string parameter.
 */
package com.draratro.tvsideview.common.ircc;

import com.draratro.txp.http.HttpResponse;

public interface ResponseHandler {
    void onResponse(HttpResponse response, String param);
}

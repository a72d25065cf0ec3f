/*
 * Adapts ScalarListener callbacks to a RawResultListener: the response JSON is passed unchanged to
 * onCompleted, and the error code is passed unchanged to onFailure.
 */
package com.draratro.scalar.webapi.client;

import org.json.JSONObject;

class GenericApiListener implements ScalarListener {
    final GenericApi api;

    private final RawResultListener listener;

    GenericApiListener(GenericApi api, RawResultListener listener) {
        this.api = api;
        this.listener = listener;
    }

    /*
     * (non-Javadoc)
     * @see com.draratro.scalar.webapi.client.ScalarListener#onResponse(org.json.JSONObject)
     */
    @Override
    public void onResponse(JSONObject result) {
        this.listener.onCompleted(result);
    }

    /*
     * (non-Javadoc)
     * @see com.draratro.scalar.webapi.client.ScalarListener#onError(int)
     */
    @Override
    public void onError(int errorCode) {
        this.listener.onFailure(errorCode);
    }
}

package com.draratro.scalar.webapi.client;

import org.json.JSONObject;

/**
 * Sends the requests of the APIs of a {@link ScalarCore}.
 */
public interface RequestListener {
    /**
     * @return the id of the request, or -1 when it was not accepted
     */
    int addAsyncRequest(RequestInfo info);

    void cancelRequest(int id);

    JSONObject execSynchronously(RequestInfo info) throws ScalarException;
}

/*
 * Sends one JSON request with its own id and timeout, reports full-duplex support, sets timeouts
 * and closes.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Status;

import java.util.Map;

public interface RequestTransport
{

    /**
     * In AsyncHttpClient the returned status only covers submission; the outcome reaches the
     * handler later.
     */
    public abstract Status sendRequest(OrbClient.ResponseHandler handler, int id, String body, int timeout, ClientContext context, Map<String, String> headers);

    public abstract boolean isFullDuplex();

    public abstract void setTimeout(int timeout);

    public abstract void close();
}

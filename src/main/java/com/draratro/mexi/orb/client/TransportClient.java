/*
 * Common contract of the HTTP and WebSocket clients that Transport drives for timeouts, closing
 * and sending.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Status;

import java.util.Map;

interface TransportClient {

    void setConnectTimeout(int millis);

    void close();

    Status send(OrbClient.ResultHandler resultHandler, int id, String method, int timeout, PeerContext peerContext, Map<String, String> headers);

}

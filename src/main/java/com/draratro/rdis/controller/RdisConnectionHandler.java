package com.draratro.rdis.controller;

/**
 * Told of the session state of an Rdis connection. Error and disconnect codes: 0 stopped by the
 * client, 2 wrong PIN code, 3 not authorized yet, 4 cancelled, 6 too many registrations, 7
 * registration refused, 255 transport or protocol failure.
 */
public interface RdisConnectionHandler {

    void onConnected(Rdis rdis);

    void onDisconnected(Rdis rdis, int code);

    void onError(Rdis rdis, int code);
}

package com.draratro.rdis.controller;

/**
 * Told of the session state of a PetitRdis connection; the codes are those of
 * RdisConnectionHandler.
 */
public interface PetitRdisConnectionHandler {

    void onConnected(PetitRdis rdis);

    void onDisconnected(PetitRdis rdis, int code);

    void onError(PetitRdis rdis, int code);
}

package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.CallbackHandler;

/**
 * Callback handler to notify the supported versions of an API.
 */
public interface VersionHandler extends CallbackHandler {

    /**
     * Called with the list of supported versions of the API.
     *
     * @param versions versions of the API supported on the server.
     */
    void handleVersions(String[] versions);
}

package com.draratro.mexi.webapi;

/**
 * Base of the interfaces of web API services. The client that implements one names the service
 * interface and its version.
 */
public interface Service {
    /**
     * @return the name of the service interface the client implements
     */
    String getClientName();

    /**
     * @return the version of the service the client speaks
     */
    String getClientVersion();
}

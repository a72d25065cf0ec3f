/*
 * Stores and returns a client ID string through a plain setter and getter pair.
 */
package com.draratro.tvsideview.common.ircc;

public interface ClientIdHolder {
    void setClientId(String clientId);

    String getClientId();
}

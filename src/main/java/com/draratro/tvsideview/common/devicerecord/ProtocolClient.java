package com.draratro.tvsideview.common.devicerecord;

/**
 * Protocol client object of device
 */
public interface ProtocolClient {
    /**
     * Get {@code ClientProtocol} for this client.
     *
     * @return {@code ClientProtocol}
     */
    ClientType.ClientProtocol getType();

    /**
     * Hook for releasing client.
     */
    void release();
}

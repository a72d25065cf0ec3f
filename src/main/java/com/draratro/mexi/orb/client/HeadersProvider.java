package com.draratro.mexi.orb.client;

import java.util.List;
import java.util.Map;

/**
 * A interface to provide HTTP headers.
 *
 */
public interface HeadersProvider {

    /**
     * Returns the map of additional key-value pairs in the header.
     *
     * @return A map of the additional headers.
     */
    public Map<String, List<String>> getHeaders();
}

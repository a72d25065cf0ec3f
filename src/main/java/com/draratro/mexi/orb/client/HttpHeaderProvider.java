package com.draratro.mexi.orb.client;

import java.util.List;
import java.util.Map;

/**
 * Gives the HTTP header fields that an {@link OrbSharedInfo} adds to every request.
 */
public interface HttpHeaderProvider {
    /**
     * @return header names and their values, or null for none
     */
    Map<String, List<String>> getAdditionalHeaderFields();
}

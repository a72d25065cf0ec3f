package com.draratro.mexi.orb.client.common;

import com.draratro.mexi.webapi.Callbacks;

/**
 * Listener of an Orb request that ends with a status code and message when it has no result.
 */
public interface StatusCallback extends Callbacks {
}

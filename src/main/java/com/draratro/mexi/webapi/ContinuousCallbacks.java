package com.draratro.mexi.webapi;

/**
 * Interface for Callback whose handler methods is to be called multiple times due to the nature
 * of the API.
 */
@Deprecated
public interface ContinuousCallbacks extends Callbacks {
}

package com.draratro.mexi.webapi;

/**
 * Callbacks of the service guide and method type requests; the same as {@link CallbackHandler}.
 */
public interface Callbacks extends CallbackHandler {
}

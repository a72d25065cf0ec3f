package com.draratro.mexi.webapi;

/**
 * Callbacks of the generated service clients: each callback interface adds its returnCb to
 * {@link Callbacks#handleStatus(int, String)}.
 */
public interface CallbackHandler extends Callbacks {
}

package app.callbacks;

import com.draratro.mexi.orb.client.common.StatusCallback;

/**
 * The base of the client listeners: each adds its result method to handleStatus, so that any of
 * them can be handed to a ResultHandler.
 */
public interface Callback2 extends StatusCallback {
}

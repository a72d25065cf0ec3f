package listener;

import app.callbacks.Callback2;

/**
 * Told that a request without a result value succeeded, or its status otherwise.
 */
public interface ClientListener extends Callback2 {
    void onSuccess();
}

package listener;

import app.callbacks.Callback2;

/**
 * Receives the single text element of a reply.
 */
public interface ReturnTextListener extends Callback2 {
    void returnCb(String text);
}

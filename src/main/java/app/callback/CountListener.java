/*
 * Listener callback that receives one CountResult result.
 */
package app.callback;

import app.model.CountResult;
import app.callbacks.Callback2;

public interface CountListener extends Callback2 {
    void onCountReceived(CountResult result);
}

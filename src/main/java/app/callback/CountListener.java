package app.callback;

import app.model.CountResult;
import listener.Callback;

/**
 * Receives a single decoded count result, through the shared Callback contract.
 */
public interface CountListener extends Callback {
    void onCountReceived(CountResult result);
}

package app.callback;

import app.model.AppLink;
import listener.Callback;

/**
 * Receives decoded app links as one array, through the Callback contract.
 */
public interface SequenceListener extends Callback {
    void onLinksReceived(AppLink[] appLinks);
}

/*
 * Listener callback that receives an array of AppLink results.
 */
package app.callback;

import app.model.AppLink;
import app.callbacks.Callback2;

public interface SequenceListener extends Callback2 {
    void onLinksReceived(AppLink[] appLinks);
}

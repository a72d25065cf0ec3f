/*
 * Listener callback that receives an array of ProgramItem results.
 */
package app.callback;

import app.model.ProgramItem;
import app.callbacks.Callback2;

public interface ItemsListener extends Callback2 {
    void onItemsReceived(ProgramItem[] programItems);
}

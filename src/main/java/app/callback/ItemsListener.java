package app.callback;

import app.model.ProgramItem;
import listener.Callback;

/**
 * Receives decoded program items as one array, through the Callback contract.
 */
public interface ItemsListener extends Callback {
    void onItemsReceived(ProgramItem[] programItems);
}

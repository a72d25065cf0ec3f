/*
 * Callback interface that is handed an array of recorded items.
 */
package app.dlna.callback;

import app.recording.model.RecordedItem;

import app.callbacks.Callback2;

public interface ItemListener extends Callback2 {

    void notifyItems(RecordedItem[] items);
}

/*
 * Extends Callback2 with one method that receives an EventPopup event.
 */
package app.callbacks;

import app.model2.EventPopup;

import app.callbacks.Callback2;

public interface EventListener extends Callback2 {
    void onEvent(final EventPopup event);
}

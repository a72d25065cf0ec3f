/*
 * Callback that receives one annotation event at a time.
 */
package app.callbacks2;

import app.callbacks.Callback2;
import app.model3.Annotation2;

public interface StatusCallback extends Callback2 {
    void onEventReceived(Annotation2 event);
}

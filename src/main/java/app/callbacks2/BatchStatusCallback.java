/*
 * Callback that receives a whole batch of timer events as one array.
 */
package app.callbacks2;

import app.callbacks.Callback2;
import app.model3.TimerEvent;

public interface BatchStatusCallback extends Callback2 {
    void onEventsReceived(TimerEvent[] timerEvents);
}

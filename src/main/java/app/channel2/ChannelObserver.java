/*
 * A Callback2 that also accepts a TextPayload through register.
 */
package app.channel2;

import app.callbacks.Callback2;
import app.json.model.TextPayload;

public interface ChannelObserver extends Callback2 {
    void register(TextPayload payload);
}

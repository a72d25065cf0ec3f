package devicecallback;

import app.callbacks.Callback2;
import app.device.model.CountInfo;

/**
 * Receives the count info of a TV content source (getContentCount version 1.1).
 */
public interface CountInfoListener extends Callback2 {
    void onCountInfoReceived(CountInfo countInfo);
}

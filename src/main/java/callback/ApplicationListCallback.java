package callback;

import app.callbacks.Callback2;
import model.MenuItem2;

/**
 * Receives the applications of the device as menu items; null when the reply held no list.
 */
public interface ApplicationListCallback extends Callback2 {
    void onDevicesLoaded(MenuItem2[] items);
}
